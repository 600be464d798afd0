package com.zalmeren.gClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.pay.CircleOrderActivity;
import com.zalmeren.gClass.ui.pay.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** From all circles, join a free one directly and leave it, apply to one that asks a reason; a paid one: its order of the chosen term waits unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the runner's phone: the list shows all six circles
public class JoinCircleTest {

    @Test
    public void joinsLeavesAppliesAndMeetsTheOrder() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap iv_show_circles")
                .run("tap ll_add_circle").run("wait 500").run("tap 英语角学习圈").run("wait 800")
                .run("tap apply_to_join_circle").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("3个成员") && d.screenText().contains("iv_more_operation"));
        d.run("tap iv_more_operation").run("tap ll_exit_circle").run("tap tv_exit_sure").run("wait 500");
        assertEquals("已退出圈子", ShadowToast.getTextOfLatestToast());
        d.run("tap iv_back").run("wait 300").run("tap 历史故事圈").run("wait 800").run("tap apply_to_join_circle")
                .run("type et_apply_reason 想读宋朝").run("tap tv_apply_to_join").run("wait 500");
        assertEquals("成功加入圈子", ShadowToast.getTextOfLatestToast());
        d.run("back").run("wait 300").run("tap 名师精讲圈（付费）").run("wait 800").run("tap tv_buy_money");
        assertEquals(CircleOrderActivity.class, d.topActivity().getClass());
        d.run("tap 1年会员").run("tap tv_pay").run("wait 2000");   // the term at its promotion price; WeChat Pay answers unpaid
        assertEquals(OrderDetailActivity.class, d.topActivity().getClass());
        assertEquals("1年", ((TextView) d.find("tv_term_of_validity_value")).getText().toString());
        assertEquals("¥89.00", ((TextView) d.find("tv_truly_price_value")).getText().toString());
    }
}
