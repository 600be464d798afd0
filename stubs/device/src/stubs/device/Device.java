// Stand-in for the phone and its user: under Robolectric it starts the stand-in server, launches the manifest's
// launcher activity, follows the activities the app starts and runs steps as a user would (see run()).
// From a test (with DeviceContext's shadows, see there): Device d = Device.start(); d.run("tap login_btn");
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Device {
    /** An activity on the back stack, with who waits for its result and the request code it gave. */
    private static class Entry {
        ActivityController<? extends Activity> c;
        Activity caller;
        int requestCode;
        boolean stopped;
        boolean later;   // started together with others above it: created when it comes to the top, as on a phone
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private Activity first;
    private Toast toastBefore;
    private String phone = "";
    private Bitmap frame;
    private boolean ended;   // the app's process ended: a launch starts it anew
    /** Where a relative shot path goes. */
    public File dir = new File(".");

    /** Starts the stand-in server (or uses the one listening), then launches the app as its icon would. */
    public static Device start() {
        startServer();
        Device d = new Device();
        DeviceContext.owner(d.app);
        // System.exit from the app ends its process on a phone, not the JVM that runs it here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().startsWith(d.app.getPackageName())) throw new SecurityException("System.exit(" + status + ")");
                }
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        // a phone has an id of its own (-Dstubs.device.id: two runners play two phones)
        Settings.Secure.putString(d.app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("stubs.device.id", "0f1e2d3c4b5a6978"));
        // WeChat is installed (the SDK stand-in answers for it)
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(d.app.getPackageManager()).installPackage(wx);
        // the phone shows a status bar at its top, and a window that asks for the space below it gets that
        try {
            Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
            Field standard = ui.getField("STANDARD_STATUS_BAR");
            Method of = ui.getMethod("systemUiForDefaultDisplay");
            Method set = ui.getMethod("setStatusBarBehavior", standard.getType());
            standard.setAccessible(true);
            of.setAccessible(true);
            set.setAccessible(true);
            set.invoke(of.invoke(null), standard.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a viewer for pictures, videos and documents
        ComponentName viewer = new ComponentName("com.android.viewer", "com.android.viewer.ViewerActivity");
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(viewer);
        for (String t : new String[] {"image/*", "video/*", "audio/*", "text/*", "application/*"}) {
            shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(viewer, IntentFilter.create(Intent.ACTION_VIEW, t));
        }
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        d.gallery();
        // the user touches the screen, so it is in touch mode: a list selects no row of its own
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        d.launch("");
        return d;
    }

    /** What the phone holds from the start: a few pictures in its gallery (Pictures) and a document in Download. */
    private void gallery() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        pictures.mkdirs();
        download.mkdirs();
        String[] names = {"blackboard.jpg", "classroom.jpg", "notes.jpg"};
        int[] colours = {0xff2f4f3f, 0xffd8c8a0, 0xfff4f4ee};
        try {
            for (int i = 0; i < names.length; i++) {
                Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                b.eraseColor(colours[i]);
                try (FileOutputStream o = new FileOutputStream(new File(pictures, names[i]))) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, o);
                }
            }
            try (FileOutputStream o = new FileOutputStream(new File(download, "lesson-plan.doc"))) {
                o.write("Lesson plan: linear functions".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MPEG audio layer III: bit rates by index (MPEG-1, then MPEG-2 and 2.5) and MPEG-1's sample rates. */
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_HZ = {44100, 48000, 32000};

    /** The player knows a sound's length as a phone would, by reading the file or URL (WAV, MP4 by its header, MP3 by its frames); else it fails to open. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(ds);
            byte[] b;
            try (InputStream in = s.startsWith("http") ? new URL(s).openStream() : new FileInputStream(s)) {
                b = in.readAllBytes();
            }
            if (new String(b, 0, Math.min(4, b.length), StandardCharsets.ISO_8859_1).equals("RIFF")) {
                javax.sound.sampled.AudioFileFormat a = javax.sound.sampled.AudioSystem.getAudioFileFormat(new ByteArrayInputStream(b));
                return new ShadowMediaPlayer.MediaInfo((int) (a.getFrameLength() * 1000L / (long) a.getFormat().getFrameRate()), 0);
            }
            int mvhd = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd");   // an MP4's movie header
            if (mvhd > 0) {
                ByteBuffer h = ByteBuffer.wrap(b, mvhd + 4, b.length - mvhd - 4);
                boolean v1 = h.get() == 1;
                h.position(h.position() + (v1 ? 19 : 11));   // flags, creation and change times
                int scale = h.getInt();
                long duration = v1 ? h.getLong() : h.getInt() & 0xffffffffL;
                return new ShadowMediaPlayer.MediaInfo((int) (duration * 1000 / scale), 0);
            }
            long us = 0;
            int frames = 0;
            for (int i = 0; i + 4 <= b.length; frames++) {   // MPEG audio layer III frames, one after another
                int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                int version = h >>> 19 & 3, bitrate = h >>> 12 & 15, rate = h >>> 10 & 3;
                if (h >>> 21 != 0x7ff || (h >>> 17 & 3) != 1 || version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) break;
                int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
                int hz = MPEG1_HZ[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                int samples = version == 3 ? 1152 : 576;
                i += samples / 8 * kbps * 1000 / hz + (h >>> 9 & 1);
                us += samples * 1000000L / hz;
            }
            return frames == 0 ? null : new ShadowMediaPlayer.MediaInfo((int) (us / 1000), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The stand-in REST server in this process, or the one already listening on its port. */
    public static void startServer() {
        try {
            Class.forName("stubs.server.Server").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("(no stand-in server on the class path)");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity topActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
    }

    /** One step: tap ID|TEXT, type ID TEXT ($sms: the last code the phone got), drag ID DX DY (a finger moves DX, DY pixels on
     *  the view), back, wait MS (and while the server answers), screen, shot FILE.png, launch [URI], push JSON, web URL,
     *  alarm, notification TEXT. Then lets the app settle and draws its frame. */
    public Device run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return this;
        String[] p = line.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        toastBefore = ShadowToast.getLatestToast();
        switch (p[0]) {
            case "tap": await(arg); tap(arg); break;
            case "type": {
                String[] q = arg.split("\\s+", 2);
                await(q[0]);
                type(q[0], q.length > 1 ? q[1] : "");
                break;
            }
            case "drag": {
                String[] q = arg.split("\\s+");
                await(q[0]);
                drag(q[0], Float.parseFloat(q[1]), Float.parseFloat(q[2]));
                break;
            }
            case "back": back(); break;
            case "wait": waitMs(Long.parseLong(arg)); awaitServer(true); break;
            case "screen": break;
            case "shot": shot(new File(arg).isAbsolute() ? new File(arg) : new File(dir, arg)); break;
            case "launch": launch(arg); break;
            case "push": PushManager.deliver(app, arg.getBytes(StandardCharsets.UTF_8)); break;
            case "web": web(arg); break;
            case "alarm": alarm(); break;
            case "notification": notification(arg); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
        return this;
    }

    // ---- the app's life: looper, started activities, finished activities, services

    /** Runs what the main looper holds now, then follows started and finished activities and started services, turns the
     *  phone as the top activity asks and draws a frame, until nothing more comes of it. */
    public void settle() {
        for (int frames = 0; frames < 10; frames++) {
            do {
                shadowOf(Looper.getMainLooper()).idle();
            } while (follow() | reap() | DeviceContext.runStarted() | turn());
            if (!frame()) return;
        }
    }

    /** A phone's frame: each window of the top activity is measured and laid out where it asks for it (true if any was),
     *  and drawn where it changed, so scrolls and page turns move on. */
    private boolean frame() {
        boolean laid = false;
        for (View w : windows()) {
            ViewParent root = w.getParent();
            if (root == null) continue;   // not shown yet
            try {
                Field scheduled = root.getClass().getDeclaredField("mTraversalScheduled");
                scheduled.setAccessible(true);
                if ((Boolean) scheduled.get(root)) {
                    laid |= w.isLayoutRequested();
                    Method traversal = root.getClass().getDeclaredMethod("doTraversal");
                    traversal.setAccessible(true);
                    traversal.invoke(root);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (w.isDirty() && w.getWidth() > 0 && w.getHeight() > 0) {
                if (frame == null || frame.getWidth() < w.getWidth() || frame.getHeight() < w.getHeight()) {
                    frame = Bitmap.createBitmap(Math.max(w.getWidth(), w.getHeight()), Math.max(w.getWidth(), w.getHeight()), Bitmap.Config.ARGB_8888);
                }
                w.draw(new Canvas(frame));
            }
        }
        return laid;
    }

    /** The phone turns to landscape when the top activity asks for it, back upright when it asks for portrait or no longer
     *  asks: the screen's size and orientation change, the activity gets the new configuration (onConfigurationChanged
     *  where its manifest entry lists the changes, else it is created anew) and its window is laid out anew. */
    private boolean turn() {
        if (stack.isEmpty()) return false;
        Entry top = stack.get(stack.size() - 1);
        if (top.c.get().isFinishing()) return false;
        int o = top.c.get().getRequestedOrientation();
        boolean land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        if (land == (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) return false;
        Configuration cf = app.getResources().getConfiguration();
        int w = Math.max(cf.screenWidthDp, cf.screenHeightDp), h = Math.min(cf.screenWidthDp, cf.screenHeightDp);
        RuntimeEnvironment.setQualifiers(land ? "+w" + w + "dp-h" + h + "dp-land" : "+w" + h + "dp-h" + w + "dp-port");
        top.c.configurationChange(app.getResources().getConfiguration());
        if (top.c.get().getWindow().getDecorView().getParent() == null) top.c.visible();   // created anew: its window shows
        ViewParent root = top.c.get().getWindow().getDecorView().getParent();
        if (root != null) ((ShadowViewRootImpl) Shadow.extract(root)).callDispatchResized();   // its window takes the turned screen's size
        return true;
    }

    /** Lets MS pass: the app's clock moves with the real one while background threads (network) do their work. */
    public void waitMs(long ms) throws InterruptedException {
        long last = System.currentTimeMillis(), end = last + ms;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            settle();
            if (now >= end) return;
            Thread.sleep(Math.min(20, end - now));
        }
    }

    private boolean follow() {
        if (first == null) return false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(first).getNextStartedActivityForResult()) != null) started.add(0, r);   // the latest comes first
        Activity caller = topActivity();
        int last = started.size() - 1;   // another app answers at once: the app's last one shows now, those before it later
        while (last > 0 && !ours(target(started.get(last).intent))) last--;
        for (int i = 0; i < started.size(); i++) start(started.get(i).intent, caller, started.get(i).requestCode, i < last);
        return !started.isEmpty();
    }

    /** The activity the intent starts. */
    private ComponentName target(Intent intent) {
        String pkg = app.getPackageName();
        ComponentName cn = intent.getComponent();
        ResolveInfo ri = null;   // where the app and another app take it, the user picks the other (the app's file opens in the viewer)
        if (cn == null) for (ResolveInfo r : app.getPackageManager().queryIntentActivities(intent, 0)) if (ri == null || pkg.equals(ri.activityInfo.packageName)) ri = r;
        if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        return cn;
    }

    private boolean ours(ComponentName cn) {
        return cn != null && app.getPackageName().equals(cn.getPackageName());
    }

    private void start(Intent intent, Activity caller, int requestCode, boolean later) {
        ComponentName cn = target(intent);
        if (!ours(cn)) {
            System.out.println("(leaves the app: " + intent + ")");
            Intent photo = caller != null && requestCode >= 0 ? camera(intent) : null;
            if (caller != null && requestCode >= 0) shadowOf(caller).internalCallDispatchActivityResult(null, requestCode, photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, photo);
            return;
        }
        int flags = intent.getFlags(), mode;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (Exception e) {
            throw new IllegalStateException(cn.getClassName() + " is not in the manifest", e);
        }
        Entry same = null;
        for (Entry e : stack) if (e.c.get().getClass().getName().equals(cn.getClassName())) same = e;
        boolean clear = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (clear) {
            for (Entry e : stack) e.c.get().finish();
        } else if (same != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK
                || same == stack.get(stack.size() - 1) && (mode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
            for (Entry e : stack.subList(stack.indexOf(same) + 1, stack.size())) e.c.get().finish();
            same.c.newIntent(intent);
            return;
        }
        Entry top = null;
        for (Entry t : stack) if (!t.later) top = t;
        if (top != null && !later) top.c.pause();
        Entry e = new Entry();
        e.caller = caller;
        e.requestCode = requestCode;
        try {
            e.c = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException x) {
            throw new IllegalStateException(x);
        }
        stack.add(e);
        if (first == null) first = e.c.get();
        e.later = later || clear && top != null;   // a cleared task ends first: a process end there takes none of its work
        if (e.later) return;
        e.c.setup();
        if (top != null) {
            top.c.saveInstanceState(new Bundle()).stop();
            top.stopped = true;
        }
    }

    /** Destroys finished activities; when the top one goes, the one below comes back (with the result it waits for). */
    private boolean reap() {
        List<Entry> gone = new ArrayList<>();
        for (int i = 0; i < stack.size(); i++) {   // finishAffinity: the task below it finishes too
            if (((DeviceContext.Task) Shadow.extract(stack.get(i).c.get())).affinity) for (Entry e : stack.subList(0, i)) e.c.get().finish();
        }
        for (Entry e : stack) if (e.c.get().isFinishing()) gone.add(e);
        if (gone.isEmpty()) return false;
        Entry old = stack.get(stack.size() - 1);
        stack.removeAll(gone);
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (gone.contains(old)) old.c.pause();
        if (top != null && top.stopped) top.c.restart();
        if (top != null && top.later && gone.contains(old)) {   // the one below comes back
            top.later = false;
            top.c.setup();
        }
        for (Entry e : gone) {
            if (e.caller != null && e.requestCode >= 0 && stack.stream().anyMatch(b -> b.c.get() == e.caller)) {
                shadowOf(e.caller).internalCallDispatchActivityResult(null, e.requestCode, shadowOf(e.c.get()).getResultCode(), parcelled(shadowOf(e.c.get()).getResultIntent()));
            }
        }
        if (top != null && top.stopped) {
            top.c.resume();
            top.stopped = false;
        }
        for (Entry e : gone) {
            if (e.later) continue;
            if (!e.stopped) e.c.stop();
            try {
                e.c.destroy();
            } catch (SecurityException x) {   // the app ended its process: its services and receivers go with it
                System.out.println("(the app's process ends: " + x.getMessage() + ")");
                DeviceContext.end();
                List<String> manifest = new ArrayList<>();   // the manifest's receivers are the phone's to start, not the process's
                try {
                    for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) manifest.add(r.name);
                } catch (PackageManager.NameNotFoundException | NullPointerException n) {
                    throw new AssertionError(n);
                }
                Set<BroadcastReceiver> dropped = new HashSet<>();   // one receiver may be registered for several filters
                for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                    if (!manifest.contains(w.broadcastReceiver.getClass().getName()) && dropped.add(w.broadcastReceiver)) app.unregisterReceiver(w.broadcastReceiver);
                }
                try {   // and what it registered on the default event bus: the new process gets a bus of its own
                    Field bus = EventBus.class.getDeclaredField("defaultInstance");
                    bus.setAccessible(true);
                    bus.set(null, null);
                } catch (ReflectiveOperationException n) {
                    throw new AssertionError(n);
                }
                ended = stack.isEmpty();   // no activity left: the next launch starts the app anew
                if (!ended) {   // the task still holds activities: the phone starts the process again (the old one's
                    awaitServer(false);   // answers come in, and what it queued goes with it) and creates them anew from
                    shadowOf(Looper.getMainLooper().getQueue()).reset();   // their intents, the top one now, the others
                    app.onCreate();   // when they come to the top; the old objects get no more calls
                    try {   // its main thread's choreographer starts empty too: the frame the old one had asked for went
                        Method fresh = ShadowPausedChoreographer.class.getDeclaredMethod("resetChoreographers");   // with
                        fresh.setAccessible(true);   // the queue, and one that still thinks it is coming never asks again,
                        fresh.invoke(null);   // so the next traversal's barrier would hold back every message behind it
                    } catch (ReflectiveOperationException n) {
                        throw new AssertionError(n);
                    }
                    for (Entry a : stack) {
                        a.c = Robolectric.buildActivity(a.c.get().getClass(), a.c.getIntent());
                        a.later = true;
                        a.stopped = false;
                    }
                    stack.get(stack.size() - 1).later = false;
                    stack.get(stack.size() - 1).c.setup();
                }
                break;
            }
        }
        if (top != null && top.later) {   // the new top of a cleared task
            top.later = false;
            top.c.setup();
        }
        return true;
    }

    /** The result as the caller gets it on a phone: a copy through a parcel, sharing no object with the finished screen. */
    private static Intent parcelled(Intent i) {
        if (i == null) return null;
        Parcel p = Parcel.obtain();
        try {
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The phone's camera, gallery and crop apps: each gives a small picture (written to EXTRA_OUTPUT, or the picked file). */
    private Intent camera(Intent intent) {
        String a = String.valueOf(intent.getAction());
        if (a.equals(Intent.ACTION_CHOOSER)) return camera(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        if (a.equals(Intent.ACTION_GET_CONTENT)) {   // the file manager: the user picks the newest download
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles(File::isFile);
            File newest = null;
            for (File f : files == null ? new File[0] : files) if (newest == null || f.lastModified() > newest.lastModified()) newest = f;
            return newest == null ? null : new Intent().setData(Uri.fromFile(newest));
        }
        boolean pick = a.equals(Intent.ACTION_PICK) && String.valueOf(intent.getType()).startsWith("image/");
        if (!pick && !a.equals(MediaStore.ACTION_IMAGE_CAPTURE) && !a.equals("com.android.camera.action.CROP")) return null;
        Uri out = pick ? Uri.fromFile(new File(app.getCacheDir(), "picked.jpg")) : (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out == null || !"file".equals(out.getScheme())) return null;
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2bb38a);
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        } catch (IOException e) {
            return null;
        }
        return new Intent().setData(out);
    }

    // ---- the user's steps

    /** A VIEW intent for URI to the app (as a shared link or a file manager's "open with" opens it), resolved through the manifest's
     *  intent filters as a phone does (one no filter takes opens nothing), or the launcher's MAIN intent when URI is empty. */
    public void launch(String uri) {
        Intent i;
        if (uri.isEmpty()) {
            i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            Uri u = Uri.parse(uri);   // a file manager gives a file's type by its extension
            String type = "file".equals(u.getScheme()) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri)) : null;
            i = new Intent(Intent.ACTION_VIEW).setDataAndTypeAndNormalize(u, type).setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                System.out.println("(no app takes: " + i + ")");
                return;
            }
        }
        if (ended) app.onCreate();   // a new process
        ended = false;
        if (uri.isEmpty() && !stack.isEmpty()) i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);   // the app runs: its task comes to the front
        start(i, null, -1, false);
        settle();
    }

    public void tap(String what) {
        View v = find(what);
        for (View t = v; t != null; ) {
            if (t.isClickable()) {
                if (t.isEnabled()) t.performClick();
                else System.out.println("(" + what + " is not enabled)");
                return;
            }
            ViewParent p = t.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(t);
                av.performItemClick(t, pos, av.getItemIdAtPosition(pos));
                return;
            }
            t = p instanceof View ? (View) p : null;
        }
        long now = SystemClock.uptimeMillis();   // nothing clickable: a finger's touch, for a touch listener
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        v.performClick();
    }

    /** A finger on the middle of the view ID moves DX, DY pixels, a frame a move, and lifts: a wheel turns, a list scrolls. */
    public void drag(String id, float dx, float dy) {
        View v = find(id);
        View w = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(w, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            settle();
            touch(w, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(w, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View w, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        w.dispatchTouchEvent(e);
        e.recycle();
    }

    public void type(String id, String text) throws InterruptedException {
        View v = find(id);
        if (!(v instanceof TextView)) throw new AssertionError(id + " is no text field");
        if (text.contains("$sms")) {
            String code = sms();
            for (long end = System.currentTimeMillis() + 5000; code == null && System.currentTimeMillis() < end; code = sms()) {
                waitMs(100);   // the code comes when the server has the request, later on a slow machine
            }
            if (code == null) throw new AssertionError("no code was sent to " + phone);
            text = text.replace("$sms", code);
        } else if (text.matches("\\+?\\d{11,}")) {
            phone = text;
        }
        v.requestFocus();
        ((TextView) v).setText(text);
    }

    /** Waits up to 5 s more while the stand-in server answers: the app gets and shows its answers, later on a slow machine
     *  (where idle, else they wait in the queue). */
    private void awaitServer(boolean idle) {
        try {
            Method quiet = Class.forName("stubs.server.Server").getMethod("quiet", long.class);
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !(Boolean) quiet.invoke(null, 300L); ) {
                if (idle) waitMs(50); else Thread.sleep(50);
            }
        } catch (ClassNotFoundException e) {
            // no stand-in server here
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the stand-in server sent to the phone typed last. */
    private String sms() {
        try {
            return (String) Class.forName("stubs.server.Server").getMethod("lastSms", String.class).invoke(null, phone);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The back key, to the topmost window: a dialog or popup closes, else the activity gets it. */
    public void back() {
        List<View> ws = windows();
        if (ws.isEmpty()) throw new AssertionError("the app is closed");
        View w = ws.get(0);
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The clock reaches the next alarm the app set: it goes off. */
    public void alarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (shadowOf(am).peekNextScheduledAlarm() == null) throw new AssertionError("no alarm set");
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
    }

    /** The user taps the posted notification whose text holds TEXT. */
    public void notification(String text) throws Exception {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                n.contentIntent.send();
                return;
            }
        }
        throw new AssertionError("no notification: " + text);
    }

    /** The shown WebView goes to URL as its page would: the app's WebViewClient decides first. */
    public void web(String url) {
        WebView wv = null;
        for (View w : windows()) if (wv == null) wv = (WebView) first(w, WebView.class);
        if (wv == null) throw new AssertionError("no WebView on the screen");
        WebViewClient c = shadowOf(wv).getWebViewClient();
        if (c == null || !c.shouldOverrideUrlLoading(wv, url)) wv.loadUrl(url);
        if (url.startsWith("http") && url.equals(wv.getUrl())) {   // the WebView loads it: the request reaches the server
            try {
                ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
            } catch (IOException e) {
                System.out.println("(the page does not load: " + e + ")");
            }
        }
    }

    /** A picture of the screen: the activity, and over it its dialogs and popups. */
    public void shot(File f) throws IOException {
        Activity a = topActivity();
        if (a == null) throw new AssertionError("the app is closed");
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View w = ws.get(i);
            int[] at = new int[2];
            if (w != decor) {
                w.getLocationOnScreen(at);
                if (at[0] == 0 && at[1] == 0) {   // a dialog: centred, the screen dimmed
                    at[0] = (b.getWidth() - w.getWidth()) / 2;
                    at[1] = (b.getHeight() - w.getHeight()) / 2;
                    c.drawColor(0x99000000);
                }
            }
            c.save();
            c.translate(at[0], at[1]);
            w.draw(c);
            c.restore();
        }
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(shot " + f + ")");
    }

    // ---- what is on the screen

    /** The windows of the top activity, topmost first: dialogs and popups, then the activity's own. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = topActivity();
        if (a == null) return out;
        View decor = a.getWindow().getDecorView();
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
            for (int i = all.size() - 1; i >= 0; i--) {
                View w = all.get(i);
                if (w != decor && w.isShown() && activityOf(w.getContext()) == a) out.add(w);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        out.add(decor);
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Waits up to 5 s for the view to show: a list's rows come with the server's answer, later on a slow machine. */
    private void await(String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; waitMs(100)) {
            try {
                find(what);
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** A view shown now, by its id name, else by its whole text, else by part of its text or description;
     *  ID@TEXT: the view ID nearest to the one TEXT finds (in a list, the row that shows TEXT). */
    public View find(String what) {
        int at = what.indexOf('@');
        if (at > 0) {
            for (View p = find(what.substring(at + 1)); p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                List<View> in = new ArrayList<>();
                collect(p, in);
                for (View v : in) if (what.substring(0, at).equals(idName(v))) return v;
            }
        }
        List<View> all = new ArrayList<>();
        for (View w : windows()) collect(w, all);
        for (int pass = 0; pass < 3; pass++) {
            for (View v : all) {
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                CharSequence desc = v.getContentDescription();
                if (pass == 0 ? what.equals(idName(v)) : pass == 1 ? what.equals(text)
                        : text.contains(what) || desc != null && desc.toString().contains(what)) return v;
            }
        }
        throw new AssertionError("no view '" + what + "' on the screen");
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View first(View v, Class<?> type) {
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View x : all) if (type.isInstance(x)) return x;
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The top activity, each shown view with text or an id (id name, [kind], text), any new toast and dialog. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        Activity a = topActivity();
        sb.append("== ").append(a == null ? "(the app is closed)" : a.getClass().getName()).append('\n');
        Dialog d = ShadowDialog.getLatestDialog();
        Rect r = new Rect();
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View w = ws.get(i);
            if (i < ws.size() - 1) {
                sb.append("-- ").append(d != null && d.isShowing() && d.getWindow().getDecorView() == w
                        ? "dialog " + d.getClass().getName() : "window " + w.getClass().getSimpleName()).append('\n');
            }
            List<View> all = new ArrayList<>();
            collect(w, all);
            for (View v : all) {
                if (w.getWidth() > 0 && !(v instanceof WebView) && !v.getGlobalVisibleRect(r)) continue;   // out of sight
                String id = idName(v);
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
                boolean edit = v instanceof EditText;
                if ((text == null || text.isEmpty()) && !edit && !(id != null && v.isClickable()) && !(v instanceof WebView)) continue;
                sb.append("  ").append(id == null ? "-" : id);
                if (edit) sb.append(" [edit]");
                else if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
                else if (v.isClickable()) sb.append(v.isEnabled() ? " [tap]" : " [tap, not enabled]");
                if (v instanceof WebView) sb.append(" [web ").append(((WebView) v).getUrl()).append(']');
                if (text != null) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
                if (edit && text.isEmpty() && ((EditText) v).getHint() != null) sb.append(" (hint \"").append(((EditText) v).getHint()).append("\")");
                sb.append('\n');
            }
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toastBefore) {
            sb.append("toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return sb.toString();
    }
}
