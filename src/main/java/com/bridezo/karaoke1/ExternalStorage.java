package com.bridezo.karaoke1;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorage {

	/**
	 * The storage roots, without trailing "/": the primary external storage first, then the root of
	 * every other mounted volume the app has a files folder on ("<root>/Android/data/...").
	 */
	public static List<String> getAllStorageLocations() {
		List<String> locations = new ArrayList<String>();
		locations.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Entries are null for volumes that are not available.
		for (File dir : BrideZoApplication.getAppContext().getExternalFilesDirs(null)) {
			if (dir != null) {
				String path = dir.getAbsolutePath();
				// For example, "/storage/sdcard1/Android/data/<package>/files" gives
				// "/storage/sdcard1". end > 0 skips paths without "/Android/".
				int end = path.indexOf("/Android/");
				// The contains check stops the primary root from being added a second time.
				if (end > 0 && !locations.contains(path.substring(0, end))) {
					locations.add(path.substring(0, end));
				}
			}
		}
		return locations;
	}
}
