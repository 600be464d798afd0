package com.zalmeren.gClass.ui.account;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** Logging in with a phone number and the code the server sends to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** From the start to the main screen: asks for a code, types it, the user is stored. */
    public static Device logIn(String phone) throws Exception {
        return Device.start().run("wait 2500").run("type phone_numer_edit " + phone).run("tap request_login_code")
                .run("wait 300").run("type password_edit $sms").run("tap login_btn").run("wait 1500");
    }

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        Device d = logIn("13800000003");
        assertEquals(MainActivity.class, d.topActivity().getClass());
        assertEquals("10003", UserSp.getInstance(MyApplication.getInstance()).getUserId(""));
        assertEquals("13800000003", UserDao.getInstance().getUserByUserId("10003").getTelephone());
    }
}
