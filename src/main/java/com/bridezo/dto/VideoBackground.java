package com.bridezo.dto;

/**
 * A video background offered by the server.
 */
public class VideoBackground {
	public int id;
	public String title;
	/**
	 * A full URL. Its last path segment names the downloaded file.
	 */
	public String video_file;
	public String thumb;
}
