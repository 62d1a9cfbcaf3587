/*
 * Serves one remote-control connection. A loop reads one command byte at a time from the socket. A
 * song-list request is answered by streaming the catalogue back. The playback, favourite, queue
 * and volume commands become Messages for the Handler given at construction, with their int
 * argument when one follows. run() opens the streams that writeQueue also writes to, so writeQueue
 * only succeeds once run() has started. disconnect() sets the shared flag and closes the socket,
 * which also ends a read blocked in run().
 */
package com.bridezo.remote;

import android.os.Handler;

import com.bridezo.karaoke1.Songs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientHandler implements Runnable {
	private Socket socket = null;
	private InputStream inputStream;
    private OutputStream outputStream;
	private DataInputStream dis;
	private DataOutputStream dos;
    private Handler handler;
	/**
	 * Set by disconnect(). run() checks it only between commands, so a loop waiting in read()
	 * stops because the closed socket makes that read throw.
	 */
	private boolean isDisconnected;
	
	public ClientHandler(Socket socket, Handler handler) {
		this.socket = socket;
        this.handler = handler;
        this.isDisconnected = false;
	}

	@Override
	public void run() {
		try {
			inputStream = socket.getInputStream();
	        dis = new DataInputStream(inputStream);
	        outputStream = socket.getOutputStream();
	        dos = new DataOutputStream(outputStream);
	        
	        int action;
	        byte[] songData;
			while (true) {
                if (isDisconnected) break;
                // Blocks for one byte, giving 0-255, or -1 at end of stream.
                action = dis.read();
                // End of stream: the client has closed the connection
                if (action == -1) {
                    this.disconnect();
                    break;
                }
				// The cast maps the byte onto the constants, so 15 selects REMOTE_DISCONNECT.
				// Values 128-255 turn negative and match no case. Like REMOTE_PING,
				// REMOTE_QUEUE_LIST or any unlisted code, they are consumed and ignored.
				switch( (byte)action ) {
                    case RemoteAction.REMOTE_SONG_LIST: {
                        // Reply: data length, song count, then the raw song data
                        songData = Songs.getInstance().getSongsData();
                        dos.writeInt(songData.length);
                        dos.writeInt(Songs.getInstance().getCountAll());
                        ByteArrayInputStream bais = new ByteArrayInputStream(songData);
                        // Copies in chunks of up to 1024 bytes, so 2500 bytes go out as 1024, 1024
                        // and 452.
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while( (len = bais.read(buf)) != -1) {
                            dos.write(buf, 0, len);
                        }
                        // The Handler is told only after the whole list has been written.
                        handler.obtainMessage(RemoteAction.REMOTE_SONG_LIST).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_1ST_RES: {
                        // A 4-byte big-endian int follows the command byte. It is passed on as the
                        // Message's arg1, with arg2 left at 0.
                        int songId = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_1ST_RES, songId, 0).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_RES: {
                        int songId = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_RES, songId, 0).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_PLAY: {
                        handler.obtainMessage(RemoteAction.REMOTE_PLAY).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_PAUSE: {
                        handler.obtainMessage(RemoteAction.REMOTE_PAUSE).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_STOP: {
                        handler.obtainMessage(RemoteAction.REMOTE_STOP).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_NEXT: {
                        handler.obtainMessage(RemoteAction.REMOTE_NEXT).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_SELECT_TRACK: {
                        handler.obtainMessage(RemoteAction.REMOTE_SELECT_TRACK).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_FAVORITE: {
                        int songId = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_FAVORITE, songId, 0).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_UNFAVORITE: {
                        int songId = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_UNFAVORITE, songId, 0).sendToTarget();
                        break;
                    }
					case RemoteAction.REMOTE_QUEUE_MOVE_UP: {
                        // Queue commands carry a track index in the same 4-byte form, passed on
                        // unchecked as arg1.
                        int trackIndex = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_QUEUE_MOVE_UP, trackIndex, 0).sendToTarget();
						break;
					}
					case RemoteAction.REMOTE_QUEUE_MOVE_FIRST: {
                        int trackIndex = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_QUEUE_MOVE_FIRST, trackIndex, 0).sendToTarget();
						break;
					}
					case RemoteAction.REMOTE_QUEUE_REMOVE: {
                        int trackIndex = dis.readInt();
                        handler.obtainMessage(RemoteAction.REMOTE_QUEUE_REMOVE, trackIndex, 0).sendToTarget();
						break;
					}
                    case RemoteAction.REMOTE_VOLUME_UP: {
                        handler.obtainMessage(RemoteAction.REMOTE_VOLUME_UP).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_VOLUME_DOWN: {
                        handler.obtainMessage(RemoteAction.REMOTE_VOLUME_DOWN).sendToTarget();
                        break;
                    }
                    case RemoteAction.REMOTE_DISCONNECT: {
                        // Only sets the flag and closes the socket; the loop leaves at its flag
                        // check on the next pass.
                        this.disconnect();
                        break;
                    }
				}
			}
            // Reached only when the loop ends through the flag or end of stream; the exception
            // path keeps the reference.
            handler = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			// a reset or failed read/write ends the connection
			this.disconnect();
		}
	}
    
    /** Sends the queue; false when it could not be written. */
    public boolean writeQueue(String queue) {
        // dos stays null until run() has opened the streams, so an earlier call throws here and
        // returns false.
        try {
            // Null and empty both send only a zero length, so the client always reads an int
            // first.
            if (queue != null && queue.length() != 0) {
                 byte[] songData = queue.getBytes();
                 // The prefix counts bytes in the platform default charset, not characters: "ab"
                 // sends int 2, then 2 bytes.
                 dos.writeInt(songData.length);
                 dos.write(queue.getBytes());
            } else {
                dos.writeInt(0);
            }
            dos.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
	}

    /**
     * May be called more than once; closing an already closed socket has no effect.
     */
    public void disconnect() {
        isDisconnected = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }
}
