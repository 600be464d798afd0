/*
 * Logs in as a student, opens the live lectures from the discover tab and reads the list through
 * DiscoverTest.names, so rows off the screen count too. It checks the default order and contents,
 * the order after choosing the hottest sort, and the single result of a subject and sub-class
 * filter. Finally, tapping a paid lecture must open only its pay screen.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.device.Device;

/** All live lectures, narrowed by class and sorted; a paid lecture not bought opens its pay screen. */
@RunWith(RobolectricTestRunner.class)
public class AllLectureTest {

    @Test
    public void filtersLiveLecturesAndGatesAPaidOne() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two")
                .run("tap ll_home_participate_live").run("wait 600");
        List<String> all = DiscoverTest.names(d, "lv_show_lecture");
        assertTrue(all.toString(), all.indexOf("二次函数（直播）") < all.indexOf("三角形全等（直播）") && all.contains("宋词选读（预告）"));
        // A lecture that the discover tab's recommended list shows must be absent from the live
        // list.
        assertFalse(all.toString(), all.contains("唐诗鉴赏"));
        all = DiscoverTest.names(d.run("tap ll_lecture_sort").run("tap 热度最高").run("wait 600"), "lv_show_lecture");
        assertTrue(all.toString(), all.indexOf("三角形全等（直播）") < all.indexOf("二次函数（直播）"));
        d.run("tap ll_all_lecture_classify").run("wait 600").run("tap 物理").run("wait 600").run("tap 电学").run("wait 600");
        assertEquals("[电路入门（预告）]", DiscoverTest.names(d, "lv_show_lecture").toString());
        // The recorder must be registered before the tap, since it only records screens created
        // afterward, even ones that close within the step.
        List<Class<?>> opened = DiscoverTest.opened();
        d.run("tap 电路入门（预告）").run("wait 600");
        assertTrue(opened.toString(), opened.contains(PayLiveLectureActivity.class) && !opened.contains(LiveRoomActivity.class));
    }
}
