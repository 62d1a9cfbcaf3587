/*
 * Holds the songs waiting to be sung in one lazily created, process-wide LinkedList. The head is
 * treated as the song now playing, so index 1 is the next song. getNextSong and getNextSongName
 * read index 1, addFirst inserts there while singing, and moveFirst moves a chosen song there.
 */
package com.bridezo.karaoke1;

import com.bridezo.dto.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SongQueue {

	private static SongQueue instance = null;
	private LinkedList<Song> queue = null;
	
	private SongQueue() {
		queue = new LinkedList<Song>();
	}
	
	public static SongQueue getInstance() {
		if (instance == null) {
			instance = new SongQueue();
		}
		return instance;
	}
	
	// Queue
	
	public void offer(Song song) {
		queue.offer(song);
	}
	public Song peek() {
		return queue.peek();
	}
	public Song poll() {
		return queue.poll();
	}
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	public void clear() {
		queue.clear();
	}
	public int count() {
		return queue.size();
	}
	/**
	 * Returns a copy, so callers can iterate over it or change it without touching the queue.
	 */
	public List<Song> getList() {
		List<Song> songs = new ArrayList<Song>(queue);
		return songs;
	}
	public Song getSong(int position) {
		return queue.get(position);
	}
	public void remove(int position) {
		queue.remove(position);
	}
	/**
	 * With [A,B] and singing, X goes to index 1, giving [A,X,B]; when not singing the result is
	 * [X,A,B]. While singing with one song or none, X is appended.
	 */
	public void addFirst(Song song, boolean singing) {
		int count = count();
		if (!singing) {	
			if (count == 0) {
				queue.offer(song);
			} else {
				queue.add(0, song);
			}
		} else {
			if (count == 0 || count == 1) {
				queue.offer(song);
			} else {
				queue.add(1, song);
			}
		}
	}
	public Song getNextSong() {
		// Returns null unless there is a song after the head.
		return queue.size() > 1 ? queue.get(1) : null;
	}
	
	public String getNextSongName() {
		int count = count();
		String nextSongName = null;
		if (count > 1) {
			Song song =  queue.get(1);
			nextSongName = song.number + " - " +  song.title;
		}
		return nextSongName;
	}
	
	public void swap(int index1, int index2) {
		Collections.swap(queue, index1, index2);
	}
	
	/**
	 * For example, [A,B,C,D] with index 3 becomes [A,D,B,C].
	 */
	public void moveFirst(int index) {
		Song song = queue.get(index);
		queue.remove(index);
		queue.add(1, song);
	}
}
