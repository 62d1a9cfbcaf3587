/*
 * Starts the sing screen locally from a one-song update file and a my_karaoke video, or online
 * against a SongServer. Then it prints the text of each visible, non-empty TextView, indented by
 * depth, and draws the decor view into a PNG.
 */
package com.bridezo.karaoke1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.SongServer;

/**
 * Starts the app in its host (README): `mvn test -Dtest=Start#local` or `-Dtest=Start#online`.
 * Not a test: its name keeps it out of the test run. It prints what the sing screen shows and
 * saves it as target/sing-local.png or target/sing-online.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void local() throws Exception {
		storageFile("vitek/update.txt", ("1\n100001\tBài Ca\tbc\tbai ca\tNhạc sĩ\tLời\tCa sĩ\tca si\tTrữ tình"
				+ "\ttru-tinh\tmidi\tvi\t1\t0\tlời ngắn\t100001\n").getBytes("UTF-16"));
		storageFile("vitek/my_karaoke/Mua Xuan-Ca Si A.mp4", new byte[] { 1 });
		show(startLocal(), "local");
	}

	@Test
	public void online() throws Exception {
		// The server is stopped in finally, even when show throws.
		SongServer server = SongServer.start(0);
		try {
			show(startOnline(server), "online");
		} finally {
			server.stop();
		}
	}

	private void show(SingKaraokeActivity sing, String name) throws Exception {
		System.out.println("Sing screen (" + name + "), songs loaded: " + Songs.getInstance().getCountAll());
		print(sing.getWindow().getDecorView(), "");
		View root = sing.getWindow().getDecorView();
		// NATIVE graphics mode makes the canvas draw real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/sing-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
