package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds. Each sound is loaded once: the first call plays it as soon as it has
 * loaded, later calls play it at once.
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    /** raw resource id -> sound id */
    private static final SparseIntArray sounds = new SparseIntArray();
    /** sound ids that have finished loading */
    private static final SparseBooleanArray loaded = new SparseBooleanArray();

    @SuppressWarnings("deprecation")
    public static synchronized void play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (status != 0) return;
                    synchronized (SoundPoolUtil.class) {
                        loaded.put(sampleId, true);
                    }
                    pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            });
        }
        int soundId = sounds.get(rawId);
        if (soundId == 0) {
            sounds.put(rawId, soundPool.load(context.getApplicationContext(), rawId, 1));
        } else if (loaded.get(soundId)) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
