package com.bridezo.karaoke1;

import android.media.MediaRecorder;

import com.bridezo.common.Utils;

import java.io.File;

public class AudioRecorder {

	/**
	 * Lazy singleton without synchronization; callers are expected to use it from one thread.
	 */
	private static AudioRecorder instance = null;

	private AudioRecorder() {
	}

	public static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	private MediaRecorder recorder = null;

	public void startRecording(String songNumber) {
		try {
			File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/record");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = dir.getAbsolutePath() + "/"
					+ Utils.generateFileNameUsingDatetime(songNumber + "_", ".3gp");
			// MediaRecorder requires this order: source, format, output file, encoder, then
			// prepare before start; other orders throw IllegalStateException.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(fileName);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioEncodingBitRate(16);
			recorder.setAudioSamplingRate(44100);
			recorder.prepare();
			recorder.start();
		} catch (Exception ex) {

		}
	}

	public void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same as stopRecording, so a pause finalizes the current recording file rather than
	 * suspending it.
	 */
	public void onPause() {
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e) {

		}
	}

	public File[] getAllRecordedFiles() {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// May return null if the directory cannot be listed.
		return dir.listFiles();
	}
}
