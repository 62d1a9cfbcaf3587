/*
 * Does the same tap-to-listener translation as VirtualKeyboard, but over five key rows numbered 1
 * to 5. It checks only the RES, ONE_ST_RES and CANCEL command strings, and has no special handling
 * for a "space" label. One-character labels go to onKeyPress, and longer labels are wrapped in '#'
 * and searched for in each command string.
 */
package com.bridezo.control;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridezo.karaoke1.R;

public class VirtualNumberKeyboard implements View.OnClickListener{

	private final String res_en_vi;
	private final String res_1st_en_vi;
	private final String cancel_en_vi;
	
	private View keyboardView;
	private VirtualKeyboardListener listener;
	
	public VirtualNumberKeyboard(View keyboardView, VirtualKeyboardListener listener){
		this.keyboardView = keyboardView;
		Resources res = keyboardView.getContext().getResources();
		res_en_vi = res.getString(R.string.res_en_vi);
		res_1st_en_vi = res.getString(R.string.res_1st_en_vi);
		cancel_en_vi = res.getString(R.string.cancel_en_vi);
		this.listener = listener;
		
		// All five row ids must exist in the layout, or the matching getChildCount call below
		// throws on the null result.
		ViewGroup keysLine1 = (ViewGroup)keyboardView.findViewById(R.id.keysLine1);
		ViewGroup keysLine2 = (ViewGroup)keyboardView.findViewById(R.id.keysLine2);
		ViewGroup keysLine3 = (ViewGroup)keyboardView.findViewById(R.id.keysLine3);
		ViewGroup keysLine4 = (ViewGroup)keyboardView.findViewById(R.id.keysLine4);
		ViewGroup keysLine5 = (ViewGroup)keyboardView.findViewById(R.id.keysLine5);
		
		int keysLine1Count = keysLine1.getChildCount();
		int keysLine2Count = keysLine2.getChildCount();
		int keysLine3Count = keysLine3.getChildCount();
		int keysLine4Count = keysLine4.getChildCount();
		int keysLine5Count = keysLine5.getChildCount();
		
		for (int i = 0; i < keysLine1Count; i++){
			keysLine1.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine2Count; i++){
			keysLine2.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine3Count; i++){
			keysLine3.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine4Count; i++){
			keysLine4.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine5Count; i++){
			keysLine5.getChildAt(i).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each tapped view is assumed to be a Button; any other view type in a row throws
		// ClassCastException.
		Button btn = (Button)v;
		String text = btn.getText().toString().trim().toLowerCase();
		int len = text.length();
		if (len == 1) {
			listener.onKeyPress(text);
		} else if (len > 1) {
			// Wrapping in '#' makes "#ok#" match only a whole '#'-delimited token, never a
			// fragment of a longer label.
			text = "#" + text + "#";
            // These checks are independent ifs, so a label present in more than one command string
            // fires every matching command in turn.
            if (res_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.RES);
            }
            if (res_1st_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.ONE_ST_RES);
            }
            if (cancel_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.CANCEL);
            }
		}
	}
}
