package com.bridezo.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A background photo: a built-in one from res/raw or a file of the user's.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResource(int rawId) {
		InputStream is = getResources().openRawResource(rawId);
		// decodeStream returns null for data it cannot decode, which leaves the view without an
		// image.
		setImageBitmap(BitmapFactory.decodeStream(is));
		try {
			is.close();
		} catch (IOException e) {
		}
	}

	public void setLocalResource(String path) {
		// A missing or undecodable file gives null and clears the image.
		setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
