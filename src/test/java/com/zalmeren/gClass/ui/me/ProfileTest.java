/*
 * Drives the profile editor on one logged-in device, then checks both the text rows and the QR
 * card it draws. Organisation and job title are picked from suggestions that appear after typing a
 * prefix, and the area is set with two taps. The avatar goes through take_picture, and its upload
 * result is read as the latest toast. The QR image is polled until it is a bitmap and is then
 * decoded with ZXing to compare the text it encodes.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The profile: organisation and job from the server's lists, the area, a picked avatar uploaded; the QR card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void editsTheProfile() throws Exception {
        // Each wait 300 after typing gives the suggestion list time to fill before the matching
        // row is tapped by its text.
        Device d = LoginTest.logIn("13909000002").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_base_info")
                .run("tap organization_rl").run("type organization_et 北城").run("wait 300").run("tap 北城中学")
                .run("tap btn_actionbar_right").run("wait 300")
                .run("tap job_title_rl").run("type job_title_et 教").run("wait 300").run("tap 教研组长")
                .run("tap btn_actionbar_right").run("wait 300")
                .run("tap city_rl").run("tap 浙江").run("tap 宁波").run("wait 300")
                .run("tap avatar_rl").run("tap take_picture").run("wait 1000");
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北城中学", text(d, R.id.organization_tv));
        assertEquals("教研组长", text(d, R.id.job_title_tv));
        assertEquals("浙江 宁波", text(d, R.id.city_tv));
        d.run("tap qr_code_rl");   // the QR card shows the code of the user's scan link
        ImageView card = d.topActivity().findViewById(R.id.my_qrcode);
        // Polls up to 50 times with wait 100, so the card has about five seconds to draw before
        // the cast below fails.
        for (int i = 0; i < 50 && !(card.getDrawable() instanceof BitmapDrawable); i++) {
            d.run("wait 100");
        }
        Bitmap b = ((BitmapDrawable) card.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the width, which is the ARGB
        // layout RGBLuminanceSource takes.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals("http://www.lecture-app.example/web/scanQRcode?num=900002", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());
    }

    /**
     * Reads a TextView on the top activity by resource id. It fails if the view is missing or is
     * not a TextView.
     */
    private static String text(Device d, int id) {
        return ((TextView) d.topActivity().findViewById(id)).getText().toString();
    }
}
