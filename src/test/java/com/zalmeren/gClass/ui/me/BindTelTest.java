/*
 * Changes one account's phone to the number another account holds and confirms the merge offered
 * after the code. It then checks the profile screen, the success toast and the stored telephone.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Changing the phone to one another account holds merges that account into this one. */
@RunWith(RobolectricTestRunner.class)
public class BindTelTest {

    @Test
    public void bindsATakenNumberByMerging() throws Exception {
        // After the code is submitted, tv_bind_to chooses binding the taken number and
        // tv_sure_bind confirms the merge.
        Device d = LoginTest.logIn("13909000001").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_base_info")
                .run("tap telephone_rl").run("tap modify_telephone_btn").run("type phone_numer_edit 13909000002")
                .run("tap request_code_btn").run("wait 300").run("type code_et $sms").run("tap submit_btn").run("wait 500")
                .run("tap tv_bind_to").run("tap tv_sure_bind").run("wait 500");
        assertEquals(MyBaseInfoActivity.class, d.topActivity().getClass());
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        // The stored telephone is read through UserSp with an empty default, so a missing value
        // fails the comparison instead of matching.
        assertEquals("13909000002", UserSp.getInstance(MyApplication.getInstance()).getTelephone(""));
    }
}
