/*
 * Walks the settings screen in one session. Two preference toggles and a cache clear are checked
 * through the toast and the stored preferences. Two taps on iv_app under About then reach a hidden
 * screen, where one threshold is edited and saved. Logging out ends on LoginActivity.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.SettingSp;
import com.zalmeren.gClass.ui.account.LoginActivity;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Settings: preferences, cache, the hidden threshold screen behind About, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsThenLogOut() throws Exception {
        Device d = LoginTest.logIn("13909000001").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_setting")
                .run("tap message_prompt_setting").run("tap res_download_setting").run("tap 开启").run("tap clear_cache_rl").run("wait 500");   // the done toast once the reset thread has ended
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        // The 0 passed to getMessagePromptSetting is the default, so reading 1 shows that a value
        // was really stored.
        assertEquals(1, SettingSp.getInstance(d.topActivity()).getMessagePromptSetting(0));
        assertTrue(SPUtils.get("is_allow_use_mobile_network", false));
        d.run("tap about_us_rl").run("tap iv_app").run("tap iv_app").run("tap 教师端");
        assertEquals(SettingTeacherExceptionValue.class, d.topActivity().getClass());
        d.run("type et_R 70").run("tap btn_actionbar_right");   // every edited threshold is saved, R too
        assertEquals(70, LiveStatusCheckParamsSp.getInstance(d.topActivity()).getTeacherR(0));
        // The two backs leave the threshold screen and About, and the logout only goes through
        // once its dialog is confirmed with 确定.
        d.run("back").run("back").run("tap exit_btn").run("tap 确定").run("wait 500");
        assertEquals(LoginActivity.class, d.topActivity().getClass());
    }
}
