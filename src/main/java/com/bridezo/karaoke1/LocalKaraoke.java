/*
 * Builds the local karaoke paths by appending "vitek/..." suffixes directly to the "local_karaoke"
 * config value, and lists the files in that folder.
 */
package com.bridezo.karaoke1;

import java.io.File;
import java.io.FilenameFilter;

public class LocalKaraoke {
	private static LocalKaraoke instance;

	private LocalKaraoke(){
		
	}
	
	public static LocalKaraoke getInstance(){
		if(instance == null){
			instance = new LocalKaraoke();
		}
		return instance;
	}
	
	public String getDir(){
		// The folder is created when missing, so callers get a path to an existing folder whenever
		// mkdirs succeeds.
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/local_karaoke");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	public File getUpdateOfflineFile(){
		File file = new File(Configs.getInstance().get("local_karaoke") + "vitek/update.txt");
		return file;
	}
	public String[] getAllFiles(){
		File localDir = new File(getDir());
		String[] fileNames = null;
		try {
			fileNames = localDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Every name except .txt files is kept, and a failed or null listing gives an
					// empty array, never null.
					return !filename.toLowerCase().endsWith(".txt");
				}
			});
		} catch (Exception e) {
		}
		if(fileNames == null){
			fileNames = new String[0];
		}
		return fileNames;
	}
}
