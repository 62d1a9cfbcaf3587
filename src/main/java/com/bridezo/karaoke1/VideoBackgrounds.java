package com.bridezo.karaoke1;

import java.io.File;

/**
 * The downloaded background videos, in "vitek/video_background" under the "local_karaoke" setting.
 */
public class VideoBackgrounds {
	private static VideoBackgrounds instance;

	private VideoBackgrounds(){
	}

	public static VideoBackgrounds getInstance(){
		if(instance == null){
			instance = new VideoBackgrounds();
		}
		return instance;
	}

	/**
	 * Creates the folder on first use.
	 */
	public String getDir(){
		// local_karaoke ends in "/", so concatenation forms the path, e.g.
		// "/storage/emulated/0/vitek/video_background".
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/video_background");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Whether the video file at this full path (as the active video preference holds it) exists.
	 */
	public boolean existsVideo(String path){
		// A relative path would be resolved against the process working directory.
		return new File(path).exists();
	}
}
