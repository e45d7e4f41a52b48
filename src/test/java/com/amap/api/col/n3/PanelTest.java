/*
 * Checks the icon table InfoPanel inherits, using only the application Context: entry 0 names the
 * notification_bg drawable, entry 1 repeats it, and the drawable loads as a bitmap.
 */
package com.amap.api.col.n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Test
    public void iconTableStartsWithTheAppsPlaceholderDrawable() {
        ll panel = new PanelExample.InfoPanel(RuntimeEnvironment.getApplication());
        Resources resources = panel.getResources();
        assertEquals("com.lorrilin.vpay:drawable/notification_bg", resources.getResourceName(panel.a[0]));
        // Equal ids, so slots 0 and 1 show the same icon.
        assertEquals(panel.a[0], panel.a[1]);
        assertTrue(resources.getDrawable(panel.a[0], null) instanceof BitmapDrawable);
    }
}
