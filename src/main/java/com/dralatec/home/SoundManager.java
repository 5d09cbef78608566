/*
 * Plays short sounds through one SoundPool: initSounds must run first, addSound maps a caller's
 * index to the pool's sound id, and playSound looks that id up.
 */
package com.dralatec.home;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

// Short sounds loaded once into a SoundPool and played by index
public class SoundManager {
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
	private Context context;

	public void initSounds(Context context) {
		this.context = context;
		// Up to four streams can play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int rawRes) {
		soundIds.put(index, soundPool.load(context, rawRes, 1));
	}

	public void playSound(int index) {
		soundPool.play(soundIds.get(index), 1f, 1f, 1, 0, 1f);
	}
}
