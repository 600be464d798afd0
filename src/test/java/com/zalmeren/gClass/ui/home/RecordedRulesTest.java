/*
 * Opens a recorded lecture from the second tab and reaches its comment form through a web link. It
 * submits the form twice to check the two refusals in order: first with no rating, then with a
 * rating but a blank text.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** A comment needs a rating and a text (a paid lecture stays locked: ui.pay.BuyLectureTest). */
@RunWith(RobolectricTestRunner.class)
public class RecordedRulesTest {

    @Test
    public void emptyCommentsAreRefused() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800")
                .run("tap 勾股定理（录播）").run("wait 1000").run("tap 评价")
                .run("web sn://addComment?liveId=1400101&parentId=0&groupId=0").run("tap tv_sure");
        assertEquals("请评分后再提交", ShadowToast.getTextOfLatestToast());
        // The text typed is only blank, so the rating check now passes and the empty-text refusal
        // is the toast that remains.
        d.run("tap iv_star_two").run("type et_comment_into  ").run("tap tv_sure");
        assertEquals("请评价后再提交", ShadowToast.getTextOfLatestToast());
    }
}
