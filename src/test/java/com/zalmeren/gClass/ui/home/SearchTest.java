/*
 * Walks the search screen from the second tab. It reads the hot words and history, closes the
 * screen with nothing typed, and searches a hot word in the lecture category, checking every
 * result contains it. It then checks that the word now heads the history and that tapping a free
 * result opens a live room.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.device.Device;

/** Searching lectures from a hot word: the results, the word heading my history, a free result opening its room. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The hot words (four), then my history. */
    private static List<String> words(Device d) {
        List<String> l = new ArrayList<>();
        // Each tappable entry appears in the screen text as a new line, two spaces, a dash, [tap]
        // and the quoted label. The group captures the label, so the list keeps screen order.
        Matcher m = Pattern.compile("\n  - \\[tap] \"(.+)\"").matcher(d.screenText());
        while (m.find()) l.add(m.group(1));
        return l;
    }

    @Test
    public void searchesAHotWordAndOpensAFreeLecture() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two")
                .run("tap tv_home_header_search").run("wait 600");
        // Six labels: the first four are the hot words and the last two are the history already
        // held.
        assertEquals("[函数, 唐诗, 力学, 直播, 直播, 力学]", words(d).toString());
        // Only blanks are typed, so cancelling closes the screen instead of searching.
        d.run("type et_search  ").run("tap tv_cancel");   // nothing typed: the screen closes
        assertEquals(MainActivity.class, d.topActivity().getClass());
        d.run("tap tv_home_header_search").run("tap tv_choose_search").run("tap 讲座").run("tap 函数").run("tap tv_cancel").run("wait 600");
        List<String> found = DiscoverTest.names(d, "lv_learning_circle");
        assertTrue(found.toString(), found.contains("函数图像（直播）") && found.stream().allMatch(n -> n.contains("函数")));
        // Indices 4 to 6 are the history after the four hot words. The word just searched comes
        // first, ahead of the two older entries.
        assertEquals("[函数, 直播, 力学]", words(d.run("back").run("wait 600")).subList(4, 7).toString());
        // The list is taken before the tap, and the last assertion expects it to hold the room the
        // tap opens.
        List<Class<?>> opened = DiscoverTest.opened();
        d.run("tap tv_cancel").run("wait 600").run("tap 二次函数（直播）").run("wait 600");
        assertTrue(opened.toString(), opened.contains(LiveRoomActivity.class));
    }
}
