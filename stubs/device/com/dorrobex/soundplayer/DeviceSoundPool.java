package com.dorrobex.soundplayer;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's sound decoder and speaker under Robolectric: a sound loaded from a
 * path is decoded once the main looper runs again, and only then is it ready and its load-complete
 * event reaches the listener set at load; each play of a ready sample starts stream 1, 2, 3... of
 * this pool.
 * It records what it played and stopped instead of making a sound.
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {
    @RealObject
    private SoundPool pool;
    private final Set<Integer> ready = new HashSet<>();
    private final List<String> actions = new ArrayList<>();
    private SoundPool.OnLoadCompleteListener listener;
    private int streams;

    @Implementation
    @Override
    protected int load(String path, int priority) {
        final int sampleId = super.load(path, priority);
        // Captured at load time; a real SoundPool notifies whichever listener is set when the
        // event arrives.
        final SoundPool.OnLoadCompleteListener decoded = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready.add(sampleId);
            if (decoded != null) {
                decoded.onLoadComplete(pool, sampleId, 0);
            }
        });
        return sampleId;
    }

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        this.listener = listener;
        super.setOnLoadCompleteListener(listener);
    }

    @Implementation(minSdk = 34)
    @Override
    protected int _play(int sampleId, float leftVolume, float rightVolume, int priority, int loop,
            float rate, int playerIId) {
        if (!ready.contains(sampleId)) {
            return 0;
        }
        streams++;
        actions.add("play sample " + sampleId + " volume " + leftVolume + "/" + rightVolume + " priority "
                + priority + " loop " + loop + " rate " + rate + " stream " + streams);
        return streams;
    }

    @Implementation
    protected void stop(int streamId) {
        actions.add("stop stream " + streamId);
    }

    public List<String> actions() {
        return actions;
    }
}
