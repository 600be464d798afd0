/*
 * Fills the circle-creation form one field at a time, submitting after each step so each check's
 * toast is seen in order: name, phone number, then the application text. The last submit succeeds
 * and the form closes onto the list of all circles.
 */
package com.zalmeren.gClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The application to create a circle checks its fields, then is sent and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCreateCircleTest {

    @Test
    public void checksTheFormAndSendsIt() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap iv_show_circles")
                .run("tap ll_add_circle").run("tap iv_add_circle").run("tap tv_submit_apply");
        assertEquals("请输入您的姓名！", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is typed, so the phone check, not the name check, refuses this
        // submit.
        d.run("type et_linkman_name 陈雨").run("type et_linkman_phone 1380000").run("tap tv_submit_apply");
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        d.run("type et_linkman_phone 13800000002").run("tap tv_submit_apply");
        assertEquals("请输入申请说明！", ShadowToast.getTextOfLatestToast());
        // With all three fields valid, the submit is sent and the wait lets the answer arrive.
        d.run("type et_apply_instruction 想建一个数学竞赛圈").run("tap tv_submit_apply").run("wait 500");
        assertEquals("申请成功，请等待平台管理员联系！", ShadowToast.getTextOfLatestToast());
        // AllLearningCircleActivity on top shows the form closed after sending.
        assertEquals(AllLearningCircleActivity.class, d.topActivity().getClass());
    }
}
