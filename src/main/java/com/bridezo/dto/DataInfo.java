package com.bridezo.dto;

/**
 * Where a local song lies in the DATA<id>.DAT and LYRIC<id>.DAT files.
 */
public class DataInfo {
	/**
	 * id picks the DATA<id>.DAT and LYRIC<id>.DAT pair that the offsets below refer to.
	 */
	public int id;
	public String number;
	public int audioOffset;
	public int audioLength;
	public int lyricOffset;
	public int lyricLength;
}
