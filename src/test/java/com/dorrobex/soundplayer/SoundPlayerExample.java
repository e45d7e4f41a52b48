/*
 * Reads the module's class and name from module.json, then replays the calls file line by line
 * against one instance. Toasts, callback results and pool actions are printed only once, under the
 * call that produced them, by keeping running indexes into each list.
 */
package com.dorrobex.soundplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the app engine's part for the module that module.json registers: creates it with a web view
 * on the app's Context and, for each line "NAME {params}" of the calls file, calls jsmethod_NAME,
 * then prints the callbacks, the toasts and what the device did. Run with
 * mvn -q test -Dtest=SoundPlayerExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSoundPool.class)
public class SoundPlayerExample {

    @Test
    public void run() throws Exception {
        JSONObject module = new JSONObject(new String(Files.readAllBytes(Paths.get("module.json")), "UTF-8"));
        Object player = Class.forName(module.getString("class")).getConstructor(UZWebView.class)
                .newInstance(new UZWebView(RuntimeEnvironment.getApplication()));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int toastsSeen = 0;
        Object pool = null;
        int actionsSeen = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 2 keeps spaces inside the JSON; a blank line or a bare name with no
            // space yields one part and is skipped below.
            String[] call = line.trim().split(" ", 2);
            if (call.length < 2) {
                continue;
            }
            System.out.println(module.getString("name") + "." + call[0] + " " + call[1]);
            UZModuleContext moduleContext = new UZModuleContext(new JSONObject(call[1]));
            player.getClass().getMethod("jsmethod_" + call[0], UZModuleContext.class).invoke(player, moduleContext);
            // Runs what the call posted to the main looper, including DeviceSoundPool's decode
            // events; without this a freshly loaded sample is not ready yet and its load-complete
            // event has not fired.
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject result : moduleContext.results()) {
                System.out.println("  callback " + result);
            }
            // toastsSeen persists across lines, so a toast shown by an earlier call is not printed
            // again.
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                System.out.println("  toast " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
            }
            // mPool is read again after every call; if it now holds a different pool, that pool's
            // action list starts afresh, so the index goes back to zero.
            Object current = ReflectionHelpers.getField(player, "mPool");
            if (current != pool) {
                pool = current;
                actionsSeen = 0;
            }
            List<String> actions = ((DeviceSoundPool) Shadow.extract(pool)).actions();
            // Prints only the actions added since the previous line for the same pool, e.g. the
            // stop after an earlier play.
            for (; actionsSeen < actions.size(); actionsSeen++) {
                System.out.println("  device " + actions.get(actionsSeen));
            }
        }
    }
}
