/*
 * Turns taps on an on-screen key layout into listener calls. The constructor registers itself as
 * click listener on every child of four key rows and reads five command strings from resources. On
 * a click, a one-character label becomes a key press. A longer label is wrapped in '#' and
 * searched for inside each command string, so one label can fire several commands.
 */
package com.bridezo.control;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridezo.karaoke1.R;

public class VirtualKeyboard implements View.OnClickListener{

	private final String res_en_vi;
	private final String res_1st_en_vi;
	private final String delete_en_vi;
	private final String cancel_en_vi;
	private final String favorite_en_vi;
	
	private View keyboardView;
	private VirtualKeyboardListener listener;
	
	public VirtualKeyboard(View keyboardView, VirtualKeyboardListener listener){
		this.keyboardView = keyboardView;
		Resources res = keyboardView.getContext().getResources();
		res_en_vi = res.getString(R.string.res_en_vi);
		res_1st_en_vi = res.getString(R.string.res_1st_en_vi);
		delete_en_vi = res.getString(R.string.delete_en_vi);
		cancel_en_vi = res.getString(R.string.cancel_en_vi);
		favorite_en_vi = res.getString(R.string.favorite_en_vi);
		this.listener = listener;
		
		// The layout must contain all four row ids, since findViewById returns null for a missing
		// id and the next getChildCount call would then throw.
		ViewGroup keysLine0 = (ViewGroup)keyboardView.findViewById(R.id.keysLine0);
		ViewGroup keysLine1 = (ViewGroup)keyboardView.findViewById(R.id.keysLine1);
		ViewGroup keysLine2 = (ViewGroup)keyboardView.findViewById(R.id.keysLine2);
		ViewGroup keysLine3 = (ViewGroup)keyboardView.findViewById(R.id.keysLine3);
		
		int keysLine0Count = keysLine0.getChildCount();
		int keysLine1Count = keysLine1.getChildCount();
		int keysLine2Count = keysLine2.getChildCount();
		int keysLine3Count = keysLine3.getChildCount();
		
		for (int i = 0; i < keysLine0Count; i++){
			keysLine0.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine1Count; i++){
			keysLine1.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine2Count; i++){
			keysLine2.getChildAt(i).setOnClickListener(this);
		}
		for (int i = 0; i < keysLine3Count; i++){
			keysLine3.getChildAt(i).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every child of the rows is cast to Button, so any other kind of view in a row throws
		// ClassCastException when tapped.
		Button btn = (Button)v;
		// Trimming and lowercasing make matching ignore label padding and case; a blank label has
		// length 0 and fires nothing.
		String text = btn.getText().toString().trim().toLowerCase();
		int len = text.length();
		if (len == 1) {
			listener.onKeyPress(text);
		} else if (len > 1) {
			// A "space" label sends a literal space and then still goes through the command checks
			// below as "#space#".
			if (text.equals("space")){
				listener.onKeyPress(" ");
			}
			// The '#' delimiters keep a label from matching inside a longer one: "del" becomes
			// "#del#", which a string containing only "#delete#" does not match.
			text = "#" + text + "#";
            // The checks are separate ifs, not else-ifs, so a token found in several command
            // strings fires each matching command in this order.
            if (res_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.RES);
            }
            if (res_1st_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.ONE_ST_RES);
            }
            if (cancel_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.CANCEL);
            }
            if (delete_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.DELETE);
            }
            if (favorite_en_vi.contains(text)) {
            	listener.onCommand(KeyboardCommand.FAVORITE);
            }
		}
	}
}
