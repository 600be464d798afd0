package com.zalmeren.gClass.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.device.Device;

/** My circle's topics: one with its syllabus and PDF, one with its about page, a paid one behind the gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the runner's phone: the syllabus shows its first chapter below its status bar
public class TopicsTest {

    @Test
    public void opensTopicsAndThePdf() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap tv_show_more_topics").run("wait 500")
                .run("tap 方程与函数").run("wait 1500");
        assertEquals(TopicDetailActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("tv_first_title \"第一章 方程\"")
                && d.screenText().contains("1.1 移项与合并"));   // the first chapter starts open, its sections shown
        d.run("tap 1.2 配方法").run("tap 1.2.1 配方步骤").run("tap 例题一");   // a fourth-level title opens its section at one tap
        assertEquals(View.VISIBLE, d.topActivity().findViewById(R.id.wv_theme_fourth_content).getVisibility());
        d.run("tap tv_look_original").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("tv_page \"1/1\""));   // the served file read as a PDF of one page
        d.run("back").run("back").run("tap 几何初步").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("讲座数量：1  |  点击量：9"));
        d.run("back").run("tap 中考数学冲刺").run("wait 800");
        assertEquals(PayThemeActivity.class, d.topActivity().getClass());
    }

    @Test
    public void aBoughtTopicShowsNoPriceBesideOneForSale() {
        Topic bought = new Topic(), forSale = new Topic();
        bought.setTitle("已购话题"); bought.setGoodsId(1); bought.setPrice(9); bought.setIsTrade(true); bought.setMemberTrade(1);
        forSale.setTitle("待购话题"); forSale.setGoodsId(2); forSale.setPrice(9); forSale.setMemberTrade(1);
        TopicAdapter<Topic> adapter = new TopicAdapter<>(RuntimeEnvironment.getApplication(), Arrays.asList(bought, forSale), 100, 60);
        adapter.setShowFee(false, 0);   // the fee rules of a circle that hides its fees
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View left = adapter.getView(0, null, list);
        adapter.getView(1, null, list);
        assertNotEquals(View.VISIBLE, left.findViewById(R.id.fl_topic_pay).getVisibility());
    }
}
