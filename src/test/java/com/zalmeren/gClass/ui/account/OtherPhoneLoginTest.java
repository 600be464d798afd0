package com.zalmeren.gClass.ui.account;

import static org.junit.Assert.assertEquals;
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

/** Job 4: a login of the same account on another phone brings this phone to "已在其他设备登录". */
@RunWith(RobolectricTestRunner.class)
public class OtherPhoneLoginTest {

    /** The other phone logs in to the server with its own serial. */
    private static void logInElsewhere(String phone) throws Exception {
        get("user/message?telephone=" + phone);
        String answer = get("user/login?serial=another-phone&telephone=" + phone + "&code=" + Server.lastSms(phone));
        assertTrue(answer, JSON.parseObject(answer).getJSONObject("data").containsKey("access_token"));
    }

    private static String get(String api) throws Exception {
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
        logInElsewhere("13800000002");
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("10002", "pw10002").setResource("android").build());
        other.connect().login();
        try {
            assertUserChecked(d);
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void theServerTellsAStartAfterALoginElsewhere() throws Exception {
        LoginTest.logIn("13800000003");
        logInElsewhere("13800000003");
        assertUserChecked(Device.start().run("wait 2000"));
    }
}
