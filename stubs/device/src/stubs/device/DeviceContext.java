// Stand-in for the phone's service manager: Robolectric only records the services the app starts and binds;
// this shadow of ContextImpl runs them (one instance per service, shared by startService and bindService), and
// Task, a shadow of Activity, lets finishAffinity finish the task. Active where a test says
// @Config(shadows = {DeviceContext.class, DeviceContext.Task.class}) (src/test/resources/robolectric.properties does).
package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {
    private static final List<Intent> started = new ArrayList<>();
    private static final Map<ComponentName, Service> running = new HashMap<>();
    private static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();
    private static int startId;
    private static Application owner;

    @Resetter
    public static void reset() {
        started.clear();
        running.clear();
        bound.clear();
    }

    /** Robolectric calls no @Resetter of a test's own shadow: a test's new application starts with no services. */
    static void owner(Application app) {
        if (app != owner) reset();
        owner = app;
    }

    /** The app's own service the intent names, or null. */
    private static ComponentName component(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (ri != null) cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        return cn != null && pkg.equals(cn.getPackageName()) ? cn : null;
    }

    /** The running instance, created on first use. */
    static Service service(ComponentName cn) throws ClassNotFoundException {
        Service s = running.get(cn);
        if (s == null) {
            Class<? extends Service> c = Class.forName(cn.getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> sc = Robolectric.buildService(c, new Intent().setComponent(cn));
            running.put(cn, s = sc.get());   // known before create, which runs the looper: a bind waiting there gets this one
            sc.create();
        }
        return s;
    }

    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName cn = component(intent);
        super.startService(intent);
        if (cn != null) started.add(new Intent(intent).setComponent(cn));
        return cn;
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        ComponentName cn = component(intent);
        Service s = cn == null || bound.containsValue(cn) ? null : running.remove(cn);
        if (s != null) s.onDestroy();
        return super.stopService(intent) || s != null;
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        ComponentName cn = component(intent);
        if (cn == null) return super.bindService(intent, conn, flags);
        bound.put(conn, cn);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bound.get(conn) != cn) return;
            try {
                runStarted();   // a service started before the bind gets its start first
                conn.onServiceConnected(cn, service(cn).onBind(intent));
            } catch (Throwable t) {
                failed(cn, t);
            }
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection conn) {
        if (bound.remove(conn) == null) super.unbindService(conn);
    }

    /** The app's process ends: each running service is destroyed (its connections close) and none stays started or bound. */
    static void end() {
        Map<ComponentName, Service> all = new HashMap<>(running);
        reset();
        all.forEach((cn, s) -> {
            try {
                s.onDestroy();
            } catch (Throwable t) {
                failed(cn, t);
            }
        });
    }

    /** Runs onStartCommand for each service started since the last call; true if there was any. */
    static boolean runStarted() {
        if (started.isEmpty()) return false;
        List<Intent> batch = new ArrayList<>(started);
        started.clear();
        for (Intent i : batch) {
            try {
                service(i.getComponent()).onStartCommand(i, 0, ++startId);
            } catch (Throwable t) {
                failed(i.getComponent(), t);
            }
        }
        return true;
    }

    private static void failed(ComponentName cn, Throwable t) {
        System.out.println("(service " + cn.getShortClassName() + " failed: " + t + ")");
        t.printStackTrace(System.out);
    }

    /** finishAffinity finishes the activities below this one in its task too (Device finishes them), as on a phone. */
    @Implements(Activity.class)
    public static class Task extends ShadowActivity {
        boolean affinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            affinity = true;
        }
    }
}
