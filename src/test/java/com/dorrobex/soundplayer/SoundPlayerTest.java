/*
 * Tests SoundPlayer under Robolectric with DeviceSoundPool shadowing SoundPool. Each test writes
 * placeholder sound files to the app's files folder, calls jsmethod_ methods through reflection,
 * and asserts on callback results, toasts and the actions the pool shadow records. Because a sound
 * is decoded only when the main looper idles, each call idles it before returning.
 */
package com.dorrobex.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSoundPool.class)
public class SoundPlayerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own player and pool.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SoundPlayer player = new SoundPlayer(new UZWebView(context));

    private String sound(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), new byte[] { 1 });
        return file.getAbsolutePath();
    }

    /** Calls jsmethod_NAME as the engine does and lets the main looper deliver its events. */
    private UZModuleContext call(String name, String params) throws Exception {
        UZModuleContext moduleContext = new UZModuleContext(new JSONObject(params));
        SoundPlayer.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(player, moduleContext);
        shadowOf(Looper.getMainLooper()).idle();
        return moduleContext;
    }

    private List<String> device() {
        // Reads the current mPool on each call, so the list belongs to whatever pool the last call
        // left.
        return ((DeviceSoundPool) Shadow.extract(ReflectionHelpers.getField(player, "mPool"))).actions();
    }

    @Test
    public void loadReportsEachDecodedSampleAndSkipsAMissingFileOrAsset() throws Exception {
        sound("a.wav");
        String b = sound("b.wav");
        UZModuleContext load = call("load", "{paths:[{path:'fs://a.wav'},{path:'file://" + b
                + "'},{path:'fs://none.wav'},{path:'widget://none.wav'}]}");
        Set<Integer> samples = new HashSet<>();
        for (JSONObject result : load.results()) {
            samples.add(result.getInt("sampleId"));
        }
        // Only the two existing files report, as samples 1 and 2; the two missing inputs show two
        // toasts between them, and at least one reads 文件不存在.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), samples);
        assertTrue(ShadowToast.showedToast("文件不存在"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void play1PlaysALoadedSampleAtFullVolume() throws Exception {
        call("load", "{paths:[{path:'" + sound("a.wav") + "'}]}");
        // The idle inside call made sample 1 ready; otherwise _play would return 0 and record
        // nothing.
        call("play1", "{sampleId:1}");
        assertEquals(Arrays.asList("play sample 1 volume 1.0/1.0 priority 0 loop 0 rate 1.0 stream 1"), device());
    }

    @Test
    public void playPlaysEachSoundWithItsOwnSettingsOrTheDefaults() throws Exception {
        String a = sound("a.wav");
        call("play", "{paths:[{path:'" + a + "',leftVolume:0.5,rightVolume:0.3,priority:2,loop:-1,rate:1.5}]}");
        assertEquals(Arrays.asList("play sample 1 volume 0.5/0.3 priority 2 loop -1 rate 1.5 stream 1"), device());
        call("play", "{paths:[{path:'" + a + "'}]}");
        // Again one entry with stream 1, so this play used a fresh pool. With no settings given,
        // the volume defaults to 0.8 on each side, priority 0, loop 0 and rate 1.0.
        assertEquals(Arrays.asList("play sample 1 volume 0.8/0.8 priority 0 loop 0 rate 1.0 stream 1"), device());
        call("play", "{paths:[{path:'" + a + "',rate:'fast'},{path:'" + sound("b.wav") + "'}]}");
        // A text rate leaves only one of the two sounds played; the check counts entries and does
        // not say which sound it was.
        assertEquals(1, device().size());
    }

    @Test
    public void playSoundTakesSettingsAsAnObjectOrAsText() throws Exception {
        String a = sound("a.wav");
        call("playSound", "{paths:{'" + a + "':{leftVolume:0.5,loop:1}}}");
        // rightVolume is missing, so it takes the 0.8 default while leftVolume 0.5 and loop 1 pass
        // through.
        assertEquals(Arrays.asList("play sample 1 volume 0.5/0.8 priority 0 loop 1 rate 1.0 stream 1"), device());
        assertTrue(ShadowToast.showedToast("code:1"));
        // Settings given as JSON text are parsed like an object; rate 2 reaches the pool as 2.0.
        call("playSound", "{paths:{'" + a + "':'{\"rate\":2}'}}");
        assertEquals(Arrays.asList("play sample 1 volume 0.8/0.8 priority 0 loop 0 rate 2.0 stream 1"), device());
    }

    @Test
    public void stopSoundStopsTheStreamThatPlayStarted() throws Exception {
        call("load", "{paths:[{path:'" + sound("a.wav") + "'},{path:'" + sound("b.wav") + "'}]}");
        call("play1", "{sampleId:2}");
        // idMaps maps a sample id to the key stopSound expects, here the one for sample 2.
        Map<Integer, String> samples = ReflectionHelpers.getField(player, "idMaps");
        call("stopSound", "{paths:['" + samples.get(2) + "']}");
        // Index 0 is the play, so the stop is the second action, and it names stream 1, the only
        // stream play1 started.
        assertEquals("stop stream 1", device().get(1));
    }
}
