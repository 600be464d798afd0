/*
 * Delivers an invitation as a push message and opens its notification to reach the invitation
 * list. It accepts the circle invitation and lands in that circle, then returns and refuses the
 * organisation invitation, which must leave the list.
 */
package com.zalmeren.gClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** An invitation's notification opens the list; a circle's is accepted (the circle opens), an organisation's refused. */
@RunWith(RobolectricTestRunner.class)
public class CircleInvitationTest {

    @Test
    public void acceptsACircleAndRefusesAnOrganisation() throws Exception {
        // The payload carries type 1002, a message id, sender and receiver ids and circle 2. The
        // notification is then tapped by the sender's name shown in it.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv")
                .run("push {\"type\":1002,\"messageId\":1000041,\"fromUserId\":10001,\"fromUserName\":\"林老师\",\"toUserId\":10002,\"circleId\":2}")
                .run("notification 林老师").run("wait 500");
        assertEquals(CircleInviteMsgActivity.class, d.topActivity().getClass());
        d.run("tap ll_accept_invite").run("wait 800");
        assertEquals(LearningCircleDetailActivity.class, d.topActivity().getClass());
        assertEquals("已接受邀请，成功加入圈子", ShadowToast.getTextOfLatestToast());
        // The more-operations button is only checked to be present on the circle's page after
        // joining.
        assertTrue(d.screenText(), d.screenText().contains("iv_more_operation"));
        // Back returns to the invitation list, where the organisation's invitation is refused.
        d.run("back").run("tap ll_reject_invite").run("wait 500");
        assertEquals("已拒绝机构邀请", ShadowToast.getTextOfLatestToast());
        // The refused organisation's name must be gone from the screen.
        assertFalse(d.screenText().contains("南山教育集团"));
    }
}
