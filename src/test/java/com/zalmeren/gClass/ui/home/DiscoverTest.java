package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.device.Device;

/** The discover tab: its banners, recommended circles, the three most joined lectures, and the "more" lists behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {

    /** The names a shown list holds, rows off the screen too. */
    public static List<String> names(Device d, String list) throws Exception {
        Adapter a = ((AdapterView<?>) d.find(list)).getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o != null) l.add((String) o.getClass().getMethod("getName").invoke(o));
        }
        return l;
    }

    /** The screens the app creates from now on (a screen may close itself before a step ends). */
    public static List<Class<?>> opened() {
        List<Class<?>> l = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { l.add(a.getClass()); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        return l;
    }

    /** The colours the children's pictures (the view ID in each, or the child itself) show once fetched (0: none yet), till N differ. */
    private static Set<Integer> colours(Device d, ViewGroup g, int id, int n) throws Exception {
        Set<Integer> shown = new HashSet<>();
        for (int t = 0; t < 50 && (shown.size() < n || shown.contains(0)); t++) {
            shown.clear();
            for (int i = 0; i < g.getChildCount(); i++) {
                Drawable p = ((ImageView) (id == 0 ? g.getChildAt(i) : g.getChildAt(i).findViewById(id))).getDrawable();
                shown.add(p instanceof BitmapDrawable ? ((BitmapDrawable) p).getBitmap().getPixel(0, 0) : 0);
            }
            d.run("wait 100");
        }
        return shown;
    }

    @Test
    public void showsHotLecturesCirclesAndTheMoreLists() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800");
        List<String> hot = names(d, "lv_hot_lectures"), circles = names(d, "lv_circles");
        assertEquals(3, hot.size());
        Set<Integer> shown = colours(d, (ViewGroup) d.find("vp_home"), 0, 2);   // the two banners' pictures, each its own colour
        assertEquals(2, shown.size());
        assertFalse(shown.toString(), shown.contains(0));
        shown = colours(d, (ViewGroup) d.find("lv_hot_lectures"), R.id.iv_item, 3);   // the three recorded lectures' covers too
        assertEquals(3, shown.size());
        assertFalse(shown.toString(), shown.contains(0));
        assertTrue(circles.toString(), circles.contains("物理兴趣圈"));
        List<String> more = names(d.run("tap tv_hot_lecture_more").run("wait 600"), "lv_learning_circle");
        assertEquals(RecommendActivity.class, d.topActivity().getClass());
        assertEquals(hot, more.subList(0, 3));
        assertTrue(more.toString(), more.indexOf("唐诗鉴赏") >= 0 && more.indexOf("唐诗鉴赏") < more.indexOf("三角形全等（直播）"));
        assertTrue(names(d.run("back").run("tap tv_circle_more").run("wait 600"), "lv_learning_circle").containsAll(circles));
    }
}
