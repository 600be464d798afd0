package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.device.Device;

/** A comment on a recorded lecture, a reply to another's, deleting mine, and my comments' page. */
@RunWith(RobolectricTestRunner.class)
public class LectureCommentTest {

    @Test
    public void commentsRepliesAndDeletes() throws Exception {
        // The reply link names comment 1400301 as both parent and group, so the reply joins that
        // thread; the four-star tap must come before the text is sent.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800")
                .run("tap 勾股定理（录播）").run("wait 1000").run("tap 评价")
                .run("web sn://addComment?liveId=1400101&parentId=0&groupId=0").run("tap iv_star_four")
                .run("type et_comment_into 很有帮助").run("tap tv_sure").run("wait 500")
                .run("web sn://replyComment?liveId=1400101&parentId=1400301&groupId=1400301&destUser=10003&destUsers=赵同学&id=1400301")
                .run("type et_reply 同意").run("tap send_btn").run("wait 500");
        String page = page("discuss?AppPublic=1&liveId=1400101");
        // The rating appears in the page's markup as "4星" after the comment text, and the reply
        // appears under the same user.
        assertTrue(page, page.contains("陈同学</a>：很有帮助</p> 4星") && page.contains("陈同学</a>：同意"));
        d.run("web sn://MyComment?Commentid=1400304&liveId=1400101");
        assertEquals(MyCommentActivity.class, d.topActivity().getClass());
        assertTrue(page("Mydiscuss?CommentId=1400304&liveId=1400101").contains("很有帮助"));
        // Deleting goes through the reply screen opened on my own comment 1400304, where the
        // delete button is tapped.
        d.run("back").run("web sn://replyComment?liveId=1400101&parentId=1400304&groupId=1400304&destUser=10002&destUsers=陈同学&id=1400304")
                .run("tap btn_delete_comment").run("wait 500");
        page = page("discuss?AppPublic=1&liveId=1400101");
        assertFalse(page, page.contains("很有帮助"));
    }

    /** A comment page as the server gives it to the comment view. */
    private static String page(String page) throws Exception {
        // The URL is the app's configured exam-system base, plus "medu/", plus the page's path and
        // query. Try-with-resources closes the stream, and the bytes are decoded as UTF-8 so the
        // Chinese text compares as written.
        try (InputStream in = new URL(MyApplication.getInstance().getConfig().examSystemUrl + "medu/" + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
