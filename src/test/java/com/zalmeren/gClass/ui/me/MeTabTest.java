package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.MyUploadService;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.xmpp.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** MainActivity's Me tab opens the "my ..." screens that nothing else starts. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void theMeTabOpensSettings() {
        Context app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId("10001");
        user.setNickName("张明");
        user.setTelephone("13800000001");
        UserDao.getInstance().saveUserLogin(user);
        UserSp.getInstance(app).setUserId("10001");
        UserSp.getInstance(app).setTelephone("13800000001");
        UserSp.getInstance(app).setAccessToken("token");
        UserSp.getInstance(app).setExpiresIn(System.currentTimeMillis() + 3600000L);

        // the system binds the services that MainActivity asks for
        for (Class<? extends Service> service : Arrays.asList(CoreService.class, MyUploadService.class)) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, service), new ComponentName(app, service),
                    Robolectric.buildService(service).create().get().onBind(null));
        }
        MyApplication.getInstance().setmJsonObj("isShared", "0"); // as SplashActivity leaves it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_three)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_me_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
