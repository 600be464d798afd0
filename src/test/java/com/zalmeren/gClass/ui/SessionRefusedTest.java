/*
 * Writes a stored login straight into the user table and preferences without going through the
 * login screen, starts the app, and expects it to land on login with a failure toast.
 */
package com.zalmeren.gClass.ui;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** A stored session whose token the server no longer takes leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionRefusedTest {

    @Test
    public void aTokenTheServerRefusesLeadsBackToLogin() throws Exception {
        User user = new User();
        user.setUserId("10002");
        user.setNickName("陈同学");
        user.setTelephone("13800000002");
        UserDao.getInstance().saveUserLogin(user);
        UserSp sp = UserSp.getInstance(MyApplication.getInstance());
        sp.setUserId("10002");
        sp.setTelephone("13800000002");
        // The server never issued this token, so only the server's check can reject the session.
        sp.setAccessToken("a-token-the-server-never-gave");
        // The expiry lies one hour ahead, so a local expiry check alone would still accept the
        // session.
        sp.setExpiresIn(System.currentTimeMillis() + 3600000L);
        Device d = Device.start().run("wait 3000");
        assertEquals(LoginActivity.class, d.topActivity().getClass());
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
