package com.bridezo.karaoke1;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Plays a video file or address on a SurfaceView, once or looping. The view is shown while a video
 * is loaded and hidden once it stops, ends or fails.
 */
public class VitekPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface VitekPlayerListener {
		void onComplete(boolean isLooping);

		void onPrepared();

		void onError(int errorCode, boolean isLooping);
	}

	private SurfaceView surfaceView;
	private VitekPlayerListener listener;
	private MediaPlayer player;
	private boolean isLooping;
	private boolean prepared;
	private boolean paused;
	// audio track: 0 singer voice, 1 karaoke; applied again to every video once prepared
	private int track;

	public VitekPlayer(Context context, SurfaceView surfaceView, VitekPlayerListener listener) {
		this.surfaceView = surfaceView;
		this.listener = listener;
		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * Starts the video once it is prepared; a source that cannot be set is reported to onError.
	 */
	public void play(String path, boolean isLooping) {
		// The previous player is released first, so only one MediaPlayer exists at a time.
		stop();
		this.isLooping = isLooping;
		// Cleared so the new video starts as soon as it is prepared.
		paused = false;
		surfaceView.setVisibility(View.VISIBLE);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			// a surface not created yet is given in surfaceCreated
			Surface surface = surfaceView.getHolder().getSurface();
			if (surface != null && surface.isValid()) {
				player.setDisplay(surfaceView.getHolder());
			}
			player.setDataSource(path);
			player.setLooping(isLooping);
			player.prepareAsync();
		} catch (Exception e) {
			// onError releases this player, hides the view and reports MEDIA_ERROR_UNKNOWN.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void pause(boolean hideFlag) {
		// Set even while the video is still loading, so onPrepared does not start it.
		paused = true;
		if (isPlaying()) {
			player.pause();
		}
		if (hideFlag) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
	}

	public void resume(boolean hideFlag) {
		paused = false;
		if (player == null) {
			return;
		}
		if (hideFlag) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		// Starting before prepare completes is an illegal state for MediaPlayer.
		if (prepared && !player.isPlaying()) {
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		surfaceView.setVisibility(View.INVISIBLE);
	}

	public void release() {
		stop();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * Selects the n-th audio track of the video (0 singer voice, 1 karaoke); a video without it
	 * keeps its track.
	 */
	public void selectTrack(int n) {
		// Stored before the checks so onPrepared can apply it to a video that is still loading.
		track = n;
		if (player == null || !prepared) {
			return;
		}
		try {
			MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
			for (int i = 0; i < tracks.length; i++) {
				// n counts audio tracks only, and n-- runs only for audio tracks. For example,
				// with tracks [video, audio, audio], n = 1 selects index 2.
				if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO && n-- == 0) {
					player.selectTrack(i);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// The track is selected before start so playback begins on the chosen one.
		selectTrack(track);
		if (!paused) {
			mp.start();
		}
		// Reported even when paused, so the listener hears once for each prepared video.
		listener.onPrepared();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!isLooping) {
			// stop releases the player before the listener is told, so isPlaying is false in
			// onComplete.
			stop();
		}
		listener.onComplete(isLooping);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		listener.onError(what, isLooping);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Detached while no surface exists; surfaceCreated attaches the next one.
			player.setDisplay(null);
		}
	}
}
