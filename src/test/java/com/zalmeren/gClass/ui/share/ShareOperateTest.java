/*
 * Shares one cloud resource into a circle from the lecture editor's picture picker and checks the
 * two refusals on the way: no circle chosen, then an empty name. Once shared, the resource shows a
 * review result of 已通过, which turns to 已撤回 when the share is cancelled. Deleting the share brings
 * its count back to 分享：0.
 */
package com.zalmeren.gClass.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** One of my cloud resources shared into a circle with a tag, its review state seen, the share cancelled and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ShareOperateTest {

    @Test
    public void sharesAndWithdraws() throws Exception {
        // In the form tap id@text, the ll_is_unfold and tv_cloud_share views are the ones in the
        // row that shows 黑板.
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap ll_want_to_lecture").run("wait 500")
                .run("tap tv_add_lecture").run("wait 500").run("tap iv_add_picture").run("tap btn_choose_cloud").run("wait 500")
                .run("tap ll_is_unfold@黑板").run("tap tv_cloud_share@黑板").run("wait 500").run("tap btn_do_share");
        assertEquals(d.topActivity().getString(R.string.no_select_circle), ShadowToast.getTextOfLatestToast());
        // Typing nothing into et_share_source_name sets up the empty-name refusal checked next.
        d.run("tap ll_tag").run("wait 500").run("tap 讲义").run("tap btn_actionbar_right").run("tap fl_share_learning_circle")
                .run("tap tv_next_item").run("wait 300").run("tap tv_next_item").run("type et_share_source_name").run("tap btn_do_share");
        assertEquals("请输入资源名称", ShadowToast.getTextOfLatestToast());
        d.run("type et_share_source_name 黑板").run("tap btn_do_share").run("wait 500");
        // Any share count but zero passes here, before the row is opened again.
        assertFalse(d.screenText(), d.screenText().contains("分享：0"));
        d.run("tap ll_is_unfold@黑板").run("tap tv_cloud_share@黑板").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("tv_publish_result \"已通过\""));
        d.run("tap tv_cancle_publish").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("tv_publish_result \"已撤回\""));
        d.run("tap tv_delete_publish").run("wait 500").run("back").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("tv_share_num \"分享：0\""));
    }
}
