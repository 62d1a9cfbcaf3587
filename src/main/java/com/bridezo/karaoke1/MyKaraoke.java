package com.bridezo.karaoke1;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The user's own song files, in "vitek/my_karaoke" under the "local_karaoke" setting; number.txt
 * there holds the numbers given to them.
 */
public class MyKaraoke {
	private static MyKaraoke instance;

	private MyKaraoke(){
	}

	public static MyKaraoke getInstance(){
		if(instance == null){
			instance = new MyKaraoke();
		}
		return instance;
	}

	/**
	 * Creates the folder on first use.
	 */
	public String getDir(){
		// local_karaoke ends in "/" (see Configs.init), so plain concatenation forms the path. An
		// empty setting gives a relative path.
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/my_karaoke");
		if(!dir.exists()){
			// If mkdirs fails, the folder shows up as an empty listing later.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Names of the song files (not the .txt files); empty when the folder cannot be listed.
	 */
	public String[] getAllFiles(){
		String[] fileNames = new File(getDir()).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// The match ignores case, so "NUMBER.TXT" is excluded too.
				return !filename.toLowerCase().endsWith(".txt");
			}
		});
		// list returns null when the folder is missing or unreadable.
		return fileNames == null ? new String[0] : fileNames;
	}
}
