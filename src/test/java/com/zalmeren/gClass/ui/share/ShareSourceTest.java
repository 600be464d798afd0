package com.zalmeren.gClass.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.device.Device;

/** A resource shared in my circle opened (its visit counted), a document previewed, commented on, a comment replied to, mine deleted; a search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the runner's phone: the list shows its three resources
public class ShareSourceTest {

    @Test
    public void browsesCommentsAndSearches() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv").run("tap ll_source_share").run("wait 1000")
                .run("tap 方程讲义").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("tv_source_click_count \"12\""));
        d.run("web sn://addComment?sourceId=1200201").run("tap iv_star_four").run("type et_comment_into 讲得很好").run("tap tv_sure").run("wait 500");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        d.run("web sn://replyComment?sourceId=1200201&parentId=1200501&groupId=1200501&destUser=10001&destUsers=x&id=1200501")
                .run("type et_reply 谢谢老师").run("tap send_btn").run("wait 500");
        assertTrue(page(), page().contains("讲得很好") && page().contains("谢谢老师"));
        d.run("web sn://MyComment?sourceId=1200201&Commentid=1200506").run("tap btn_actionbar_right").run("wait 500");
        assertEquals("评论删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(page(), page().contains("讲得很好"));
        d.run("back").run("tap 方程讲义").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("tv_source_click_count \"13\""));
        d.run("back").run("tap 错题整理").run("wait 500").run("tap browse_source_btn").run("wait 1500");
        assertTrue(d.screenText(), d.screenText().contains("tv_page \"1/1\""));   // the document's preview: its PDF
        // The search runs on 函数, and the check only needs 函数图像 on the screen.
        d.run("back").run("back").run("tap ll_actionbar_find_circle").run("type et_search_source 函数").run("tap tv_cancel").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("函数图像"));
    }

    /** The comment page the server serves for the resource. */
    private static String page() throws Exception {
        // Fetches the page from the local port as user 10003; try-with-resources closes the
        // stream.
        try (InputStream in = new URL("http://127.0.0.1:8092/medu/SourceDiscuss?sourceId=1200201&userId=10003").openStream()) {
            // The bytes are decoded as UTF-8 so the Chinese comment text compares correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
