package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.DiscoverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.device.Device;

/** The Me tab's lecture lists: favourites (one removed stays removed), followed recorded ones, mine; and my history, a recorded one played from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the runner's phone: the history shows its three lectures
public class MyLectureListsTest {

    @Test
    public void listsAndRemovesFavourites() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_favorite").run("wait 600");
        assertTrue(DiscoverTest.names(d, "lv_favorite_lecture").containsAll(List.of("电路入门（预告）", "三角形全等（直播）", "唐诗鉴赏")));
        d.run("tap ll_actionbar_find_circle").run("tap 三角形全等（直播）").run("tap tv_delete").run("wait 600").run("back")
                .run("tap tv_me_favorite").run("wait 600");
        assertTrue(!DiscoverTest.names(d, "lv_favorite_lecture").contains("三角形全等（直播）"));
        List<String> learning = DiscoverTest.names(d.run("back").run("tap tv_me_attention_learning").run("wait 600"), "lv_live_learning");
        assertTrue(learning.toString(), learning.contains("唐诗鉴赏") && !learning.contains("电路入门（预告）"));
        List<String> mine = DiscoverTest.names(d.run("back").run("tap tv_me_lecture").run("wait 600"), "lv_my_lecture");
        assertTrue(mine.toString(), mine.contains("牛顿定律") && mine.contains("唐诗鉴赏"));
        d.run("back").run("tap main_tab_two").run("tap btn_home_header_sort").run("wait 600");
        assertEquals("[三角形全等（直播）, 唐诗鉴赏]", DiscoverTest.names(d, "lv_favorite_lecture").subList(1, 3).toString());
        assertTrue(d.screenText(), d.screenText().contains("已观看10:00"));   // 600 s in 唐诗鉴赏
        d.run("tap 唐诗鉴赏").run("wait 1000");   // the recorded lecture plays its recording
        for (int i = 0; i < 20 && !d.screenText().contains("duration_tv \"00:06\""); i++) {   // 继续播放, then 开始 while it is not ready
            String s = d.screenText();
            d.run(s.contains("btn_play") ? "tap btn_play" : s.contains("start_selflearning") ? "tap start_selflearning" : "wait 0").run("wait 500");
        }
        assertTrue(d.screenText(), d.screenText().contains("duration_tv \"00:06\""));
    }
}
