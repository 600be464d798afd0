package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubs.device.Device;

/** A recorded lecture plays its script: the slides change as its audio plays; a like counts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfLearningTest {

    @Test
    public void slidesFollowTheScriptWhileTheAudioPlays() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800")
                .run("tap 勾股定理（录播）").run("wait 1000").run("tap btn_play");
        ImageView slide = d.topActivity().findViewById(R.id.iv_live_room_img);
        assertEquals(0xff7386dc, centre(d, slide, 0xff7386dc));   // the first slide's colour, as the stand-in draws it
        assertTrue(players.stream().anyMatch(p -> p.isPlaying() && p.getDuration() == 6000));
        assertEquals(0xffb3a6ec, centre(d, slide, 0xffb3a6ec));   // the second, 3 s into the audio
        d.run("tap tv_like_num").run("wait 500");
        assertEquals("15", ((TextView) d.find("tv_like_num")).getText().toString());
    }

    /** The colour at the picture's centre (0 while none shows) once it is EXPECTED, or after 5 s (the slide is fetched while the audio plays). */
    static int centre(Device d, ImageView v, int expected) throws Exception {
        for (int i = 0; ; i++) {
            android.graphics.Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
            int c = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            if (c == expected || i == 50) return c;
            d.run("wait 100");
        }
    }
}
