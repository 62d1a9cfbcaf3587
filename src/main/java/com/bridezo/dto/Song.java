package com.bridezo.dto;

/**
 * One song of the catalogue, as stored in the song table.
 */
public class Song {
	public String number;
	public String arr_num;
	public String title;
	/**
	 * Filled by Utils.createSearchTitle together with title_search and singer_search, and null
	 * until it runs.
	 */
	public String title_shortcut;
	public String title_search;
	public String title_search2;
	public String music_by;
	public String lyric_by;
	public String singer;
	public String singer_search;
	public String genre;
	public String genre_search;
	public String karaoke_file;
	public String lyric_file;
	public String karaoke_type;
	public int karaoke_track;
	public String short_lyric;
	public String language;
	public int version;
	public boolean is_favorite;
	public boolean is_free;
	public boolean is_new;
	/** Not stored: the song is played from the device. */
	public boolean is_local;
	/** Not stored: karaoke_file is a recording. */
	public boolean is_record;
}
