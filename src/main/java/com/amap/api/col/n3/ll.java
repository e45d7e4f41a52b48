/*
 * Abstract RelativeLayout for a navigation info panel: subclasses implement the visibility,
 * expand, info-update and b() methods, and may override the no-op hooks.
 */
package com.amap.api.col.n3;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amap.api.navi.model.InnerNaviInfo;
import com.lorrilin.vpay.R;

/**
 * 面板信息接口
 */
public abstract class ll extends RelativeLayout {

    /**
     * Drawable ids shared with subclasses; the first two entries are the same resource.
     */
    protected int[] a = { R.drawable.notification_bg, R.drawable.notification_bg, 2130837745, 2130837746,
            2130837747, 2130837748, 2130837749, 2130837750, 2130837751,
            2130837752, 2130837738, 2130837739, 2130837740, 2130837741,
            2130837742, 2130837743, 2130837744 };

    public ll(Context context) {
        // Passes null attributes, so no XML attributes apply to the panel.
        super(context, null);
    }

    public abstract void a(boolean visible);

    /**
     * 更新面板信息
     *
     * @param naviInfo
     */
    public abstract void a(InnerNaviInfo naviInfo);

    public abstract void c(boolean isExpanded);

    public abstract void b();

    /**
     * These hooks do nothing, and a() returns null, unless a subclass overrides them.
     */
    public void a(int iconIndex){}

    public Button a(){
        return null;
    }

    public void b(boolean isVisible){}
}
