/*
 * Runs the profile and phone-binding refusals in one session, each answered by a toast. The
 * refusals are: the job title before an organisation, an empty real name, a missing code and a
 * wrong code. Last comes the right code for a number held by a circle owner.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The profile's and phone binding's checks: empty fields, a job before an organisation, a wrong code, a circle owner's number. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    @Test
    public void refusesWhatItShould() throws Exception {
        Device d = LoginTest.logIn("13909000002").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_base_info")
                .run("tap job_title_rl");
        assertEquals("请先填写所属机构！", ShadowToast.getTextOfLatestToast());
        // Only blanks are typed, so saving is refused with the info_not_null text.
        d.run("tap real_name_rl").run("type real_name_et  ").run("tap btn_actionbar_right");
        assertEquals(d.topActivity().getString(R.string.info_not_null), ShadowToast.getTextOfLatestToast());
        d.run("back").run("tap telephone_rl").run("tap modify_telephone_btn").run("type phone_numer_edit 13800000001")
                .run("tap submit_btn");
        // Submitting before any code is entered is refused first.
        assertEquals(d.topActivity().getString(R.string.please_input_code), ShadowToast.getTextOfLatestToast());
        // A code is requested before the wrong one is typed, so the refusal comes from checking
        // the code.
        d.run("tap request_code_btn").run("wait 300").run("type code_et 000000").run("tap submit_btn").run("wait 300");
        assertEquals(d.topActivity().getString(R.string.bind_telephone_failed), ShadowToast.getTextOfLatestToast());
        d.run("type code_et $sms").run("tap submit_btn").run("wait 300");
        String s = d.screenText();
        // The screen offers switching to the owner's account and shows no tv_bind_to, so this
        // number is not offered for merging.
        assertTrue(s, s.contains("tv_circle_change_to [tap] \"切换到：林老师\"") && !s.contains("tv_bind_to"));
    }
}
