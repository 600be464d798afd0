/*
 * Opens the join-request review from the Me tab, approves one request and refuses another. It then
 * opens the answered list and checks that both outcomes and both applicants appear there.
 */
package com.zalmeren.gClass.ui.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** The admin approves one join request and refuses another; both move to the answered list. */
@RunWith(RobolectricTestRunner.class)
public class ReviewMemberTest {

    @Test
    public void approvesAndRefusesJoinRequests() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_review_member").run("wait 500");
        assertEquals(ReviewMemberActivity.class, d.topActivity().getClass());
        // The wait 500 after each answer lets the list update before the next tap.
        d.run("tap btn_join_circle_ok").run("wait 500").run("tap btn_joincircle_refuse").run("wait 500")
                .run("tap tv_reviewed").run("wait 500");
        String s = d.screenText();
        // All four parts are checked against one string, and the whole screen is printed if any
        // part is missing.
        assertTrue(s, s.contains("已同意") && s.contains("已拒绝") && s.contains("周同学") && s.contains("孙同学"));
    }
}
