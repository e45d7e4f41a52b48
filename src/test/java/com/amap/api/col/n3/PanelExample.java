/*
 * Builds an InfoPanel inside a Robolectric activity, makes it visible and prints the resource name
 * of the first entry of its inherited a table, plus the class and intrinsic size of the background
 * that entry gave. The background is set in the constructor, so it is already there before the
 * panel is attached.
 */
package com.amap.api.col.n3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amap.api.navi.model.InnerNaviInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller's navigation info panel built on ll, shown in an activity. Run with
 * mvn -q test -Dtest=PanelExample
 */
@RunWith(RobolectricTestRunner.class)
public class PanelExample {

    /** Shows the first icon of its table as its background. */
    static class InfoPanel extends ll {
        InfoPanel(Context context) {
            super(context);
            // Runs after super returns, so a[0] must already hold a drawable resource id by then.
            setBackgroundResource(a[0]);
        }

        @Override
        public void a(boolean visible) {
            // GONE rather than INVISIBLE, so a hidden panel also takes no layout space.
            setVisibility(visible ? VISIBLE : GONE);
        }

        @Override
        public void a(InnerNaviInfo naviInfo) {
        }

        @Override
        public void c(boolean isExpanded) {
        }

        @Override
        public void b() {
        }
    }

    @Test
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InfoPanel panel = new InfoPanel(activity);
        // The panel must be attached here for isShown to print true, since isShown also needs
        // every ancestor visible.
        activity.setContentView(panel);
        panel.a(true);
        Drawable shown = panel.getBackground();
        System.out.println("icon a[0]: " + panel.getResources().getResourceName(panel.a[0]));
        System.out.println("panel shown: " + panel.isShown() + ", background: " + shown.getClass().getSimpleName()
                + " " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
    }
}
