package com.bramevik.supervpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/**
 * Runs the app as Android would under Robolectric: the API server stand-in on 127.0.0.1 with the
 * server setting pointed at it, started and bound services brought up, started activities
 * launched, and the main looper's clock run while waiting.
 */
public class Harness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer server;
    public final VpnStateService stateService;
    public final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    public Harness() throws Exception {
        server = new ApiServer();
        UserStore.getInstance(app).prefs.edit().putString("KEY_SERVER_URL", server.url()).commit();
        stateService = Robolectric.buildService(VpnStateService.class).create().get();
        services.put(VpnStateService.class, stateService);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), stateService.onBind(null));
    }

    /** The manifest's launcher, then each screen it starts, until a main screen stays. */
    public ActivityController<MainActivity> launch() throws Exception {
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts a screen; one that finishes in onCreate gets none of the later lifecycle, as on Android. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** Starts the intent, then the screens that each screen hands on to, until a main screen stays. */
    @SuppressWarnings("unchecked")
    public ActivityController<MainActivity> follow(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = start(intent);
        while (!(controller.get() instanceof MainActivity) || controller.get().isFinishing()) {
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            controller = start(shadowOf(app).getNextStartedActivity());
        }
        return (ActivityController<MainActivity>) controller;
    }

    /** A user of the given VIP type and seconds left, on the server and stored as registered. */
    public JSONObject user(int vipType, long vipTime) throws Exception {
        JSONObject user = new JSONObject().put("username", "u42").put("password", "secret")
                .put("vipType", vipType).put("vipTime", vipTime);
        server.users.put("u42", user);
        UserStore.getInstance(app).setUser(new JSONObject(user.toString()));
        return user;
    }

    /** Runs the splash and checking panels on the clock until the continue or connect panel shows. */
    public void runStartUp(MainActivity activity) {
        waitFor(() -> activity.splashView.getVisibility() == View.GONE
                && activity.checkingView.getVisibility() == View.GONE);
    }

    /** Brings up each started service and hands it its start, as Android does. */
    public void pump() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(serviceClass(intent));
            if (service == null) {
                service = Robolectric.buildService(serviceClass(intent), intent).create().get();
                services.put(serviceClass(intent), service);
            }
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the clock and the services until the condition holds, for 15 s at most. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
