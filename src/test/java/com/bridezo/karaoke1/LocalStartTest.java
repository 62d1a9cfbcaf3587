/*
 * Runs the local start with an update file and one video in my_karaoke. It then checks that the
 * storage root is saved as local_karaoke, that the update's version and song are stored, and that
 * the video becomes a second song.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bridezo.dto.Song;

import org.junit.Test;

public class LocalStartTest extends AppTest {

	@Test
	public void firstStartCopiesDatabaseAppliesUpdateAndOpensLocalSinging() throws Exception {
		storageFile("vitek/update.txt", ("5\n123456\tBài Ca\tbc\tbai ca\tNhạc sĩ\tLời\tCa sĩ\tca si\tTrữ tình"
				+ "\ttru-tinh\tmidi\tvi\t1\t0\tlời ngắn\t123456\n").getBytes("UTF-16"));
		// The title is taken from the file name, so 200005-Mua Xuan-Ca Si A gives song 200005 the
		// title Mua Xuan.
		storageFile("vitek/my_karaoke/200005-Mua Xuan-Ca Si A.mp4", new byte[] { 1 });

		SingKaraokeActivity sing = startLocal();

		assertTrue(sing.getIntent().getBooleanExtra("sing_local_karaoke", false));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/",
				Configs.getInstance().get("local_karaoke"));
		assertEquals(5, Configs.getInstance().getInt("version", 0));
		Song updated = Songs.getInstance().find("123456");
		assertEquals("Bài Ca", updated.title);
		assertTrue(updated.is_local);
		assertEquals("Mua Xuan", Songs.getInstance().find("200005").title);
		assertEquals(2, Songs.getInstance().getCountAll());
	}
}
