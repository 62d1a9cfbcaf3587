package com.bridezo.karaoke1;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The user's background photos, in "vitek/photo" under the "local_karaoke" setting.
 */
public class PhotoBackgrounds {
	private static PhotoBackgrounds instance;

	private PhotoBackgrounds(){
	}

	public static PhotoBackgrounds getInstance(){
		if(instance == null){
			instance = new PhotoBackgrounds();
		}
		return instance;
	}

	/**
	 * Creates the folder on first use.
	 */
	public String getDir(){
		// The path is built the same way as MyKaraoke.getDir, under the same setting.
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/photo");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Full paths of the jpg/png photos in the folder, sorted by name; empty when there are none.
	 */
	public String[] getPhotos(){
		File dir = new File(getDir());
		String[] names = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				String name = filename.toLowerCase();
				// The match ignores case. Other image types such as gif are left out.
				return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
			}
		});
		// null means the folder could not be listed.
		if(names == null){
			return new String[0];
		}
		// Sorted by bare name, case-sensitive, before the paths are built, so "B.jpg" comes before
		// "a.jpg".
		Arrays.sort(names);
		for(int i = 0; i < names.length; i++){
			names[i] = new File(dir, names[i]).getAbsolutePath();
		}
		return names;
	}
}
