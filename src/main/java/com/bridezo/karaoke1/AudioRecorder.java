/*
 * Records microphone audio for a sung song into vitek/record under local_karaoke through one
 * shared, lazily created instance. startRecording first closes any earlier recorder, stopRecording
 * and onPause release it, and getAllRecordedFiles lists what was saved.
 */
package com.bridezo.karaoke1;

import android.media.MediaRecorder;

import com.bridezo.common.Utils;

import java.io.File;

public class AudioRecorder {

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

	/**
	 * Ends a recording still running, then records the microphone into a new file; false when the
	 * recorder could not be set up or started, with nothing left recording.
	 */
	public boolean startRecording(String songNumber) {
		stopRecording();
		try {
			File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/record");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Each file name is the song number, an underscore and a date-time stamp, ending in
			// .3gp.
			String fileName = dir.getAbsolutePath() + "/"
					+ Utils.generateFileNameUsingDatetime(songNumber + "_", ".3gp");
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(fileName);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// AMR narrowband at 12200 bps and 8000 Hz is that codec's highest mode, which gives
			// small voice files.
			recorder.setAudioEncodingBitRate(12200);
			recorder.setAudioSamplingRate(8000);
			recorder.prepare();
			recorder.start();
		} catch (Exception ex) {
			stopRecording();
			return false;
		}
		return true;
	}

	public void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e) {
			recorder.release();
			recorder = null;
		}
	}

	public void onPause() {
		stopRecording();
	}

	public File[] getAllRecordedFiles() {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.listFiles();
	}
}
