/*
 * Holds the one-byte command codes of the remote protocol, which ClientHandler compares against
 * each byte it reads.
 */
package com.bridezo.remote;

public class RemoteAction {

	public static final byte REMOTE_SONG_LIST = 1;
    public static final byte REMOTE_RES = 2;
	public static final byte REMOTE_1ST_RES = 3;
	/**
	 * ClientHandler has no case for this code or for REMOTE_QUEUE_LIST, so both are read and
	 * dropped.
	 */
	public static final byte REMOTE_PING = 0;
	public static final byte REMOTE_PLAY = 4;
	public static final byte REMOTE_PAUSE = 5;
	public static final byte REMOTE_STOP = 6;
	public static final byte REMOTE_NEXT = 7;
	public static final byte REMOTE_SELECT_TRACK= 8;
	public static final byte REMOTE_FAVORITE= 9;
	public static final byte REMOTE_UNFAVORITE = 10;
	public static final byte REMOTE_QUEUE_MOVE_UP = 11;
	public static final byte REMOTE_QUEUE_MOVE_FIRST = 12;
	public static final byte REMOTE_QUEUE_REMOVE = 13;
	public static final byte REMOTE_QUEUE_LIST = 14;
    public static final byte REMOTE_DISCONNECT = 15;
    public static final byte REMOTE_VOLUME_UP = 16;
    public static final byte REMOTE_VOLUME_DOWN = 17;
}
