package com.zalmeren.gClass.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.UserCheckedActivity;
import com.zalmeren.gClass.xmpp.CoreService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.device.Device;
import stubs.server.Server;

/** A login of the same account on another phone brings this phone to "已在其他设备登录". */
@RunWith(RobolectricTestRunner.class)
public class OtherPhoneLoginTest {

    /** The other phone logs in to the server with its own serial, then to the chat server as the app does. */
    private static XMPPTCPConnection logInElsewhere(String phone, String userId) throws Exception {
        get("user/message?telephone=" + phone);
        String answer = get("user/login?serial=another-phone&telephone=" + phone + "&code=" + Server.lastSms(phone));
        assertTrue(answer, JSON.parseObject(answer).getJSONObject("data").containsKey("access_token"));
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(userId, "pw" + userId).setResource("android").build());
        other.connect().login();
        return other;
    }

    /** The stand-in server's answer to the API path, as a phone's GET gets it. */
    public static String get(String api) throws Exception {
        try (InputStream in = new URL(Server.BASE + "api/v1/" + api).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void assertUserChecked(Device d) throws Exception {
        for (int i = 0; i < 50 && !(d.topActivity() instanceof UserCheckedActivity); i++) {
            d.run("wait 200");
        }
        assertEquals(UserCheckedActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("已在其他设备登录"));
    }

    @Test
    public void theChatServerEndsThisPhonesSession() throws Exception {
        Device d = LoginTest.logIn("13800000002");
        Field f = MainActivity.class.getDeclaredField("mCoreService");
        f.setAccessible(true);
        for (int i = 0; i < 50 && (f.get(d.topActivity()) == null || !((CoreService) f.get(d.topActivity())).isAuthenticated()); i++) {
            d.run("wait 200");
        }
        XMPPTCPConnection other = logInElsewhere("13800000002", "10002");
        try {
            assertUserChecked(d);
        } finally {
            other.disconnect();
        }
        // 重新登录 ends the app's process under the new login screen; the new login reaches the Me tab
        d.run("tap tv_user_checked_login").run("type phone_numer_edit 13800000002").run("tap request_login_code").run("wait 300")
                .run("type password_edit $sms").run("tap login_btn").run("wait 1500").run("tap update_later_tv").run("tap main_tab_three");
        assertTrue(d.screenText(), d.screenText().contains("tv_me_base_info"));
        // the launcher brings the running app back, whose settings log out
        d.run("launch").run("tap tv_me_setting").run("tap exit_btn").run("tap 确定").run("wait 500");
        assertEquals(d.screenText(), LoginActivity.class, d.topActivity().getClass());
    }

    /** The closed app's process hears nothing of the other phone's login: started again, it learns it from the server; 退出 closes it. */
    @Test
    public void theServerTellsAStartAfterALoginElsewhere() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv").run("back").run("tap tv_exit_sure").run("wait 1000");
        assertNull(d.topActivity());
        XMPPTCPConnection other = logInElsewhere("13800000003", "10003");
        try {
            assertUserChecked(d.run("wait 1000").run("launch").run("wait 2000"));
        } finally {
            other.disconnect();
        }
        assertNull(d.run("tap tv_user_checked_quit").topActivity());
    }
}
