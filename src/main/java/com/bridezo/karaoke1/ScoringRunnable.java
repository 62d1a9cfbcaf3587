package com.bridezo.karaoke1;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Counts a fake score up from 50 to a random target, posting SCORING messages with arg1 = current
 * value and arg2 = target.
 */
public class ScoringRunnable implements Runnable {
	private static final int SLEEP_TIME = 100;// 0.1s
	
	// random score between 70 and 100
	private int score = new Random().nextInt((100 - 70) + 1) + 70;

	private WeakReference<Handler> wrefHandler;

	public ScoringRunnable(Handler handler) {
		// A weak reference lets the handler be collected, after which run does nothing.
		wrefHandler = new WeakReference<Handler>(handler);
	}

	@Override
	public void run() {
	    Handler handler = wrefHandler.get();
	    
	    if ( handler != null ) {
	    	// Score 85 sends 36 messages, 50..85, about 3.6 s at 0.1 s each.
	    	for (int i = 50; i <= score; i++) {
	    		Message message = handler.obtainMessage(SingKaraokeActivity.SCORING, i, score);
	    		message.sendToTarget();
		    	
	    		try {
					Thread.sleep(SLEEP_TIME);
				}
		    	catch (InterruptedException e) {
			        // do nothing
				}
	    	}

	    	// A final message with arg1 = 1 follows one second after the count.
	    	handler.sendMessageDelayed(handler.obtainMessage(SingKaraokeActivity.SCORING, 1, score), 1000);
	    }
	}
}
