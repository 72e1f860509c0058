package com.bramevik.supervpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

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
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class. pump creates each one at most once and hands it every later
     * start.
     */
    public final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    public ApiServer server;
    public VpnStateService stateService;
    public UserStore store;

    @Before
    public void setUpHost() throws Exception {
        server = new ApiServer();
        store = UserStore.getInstance(app);
        // commit writes at once, so the URL is set before any screen reads it.
        store.prefs.edit().putString("KEY_SERVER_URL", server.url()).commit();
        // A null prepare result means no consent screen. aTunThatCannotBeBuiltIsAnErrorUntilTapped
        // sets an intent here to make the tun fail.
        ShadowVpnService.setPrepareResult(null); // the user has allowed this app's VPN
        stateService = Robolectric.buildService(VpnStateService.class).create().get();
        services.put(VpnStateService.class, stateService);
        // Binding to VpnStateService hands back this same instance's binder, so the screen's
        // service equals stateService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), stateService.onBind(null));
    }

    @After
    public void tearDownHost() {
        server.stop();
    }

    public String string(int resId) {
        return app.getString(resId);
    }

    public static String text(TextView view) {
        return view.getText().toString();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The manifest's launcher, then each screen it starts, until a main screen stays. */
    public ActivityController<MainActivity> launch() throws Exception {
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The launcher, then the main screen once its server list has loaded. */
    public ActivityController<MainActivity> launchLoaded() throws Exception {
        ActivityController<MainActivity> controller = launch();
        waitFor(() -> controller.get().mainWrapper.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** The loaded main screen of a stored user (see user). */
    public MainActivity main(int vipType, long vipTime) throws Exception {
        user(vipType, vipTime);
        return launchLoaded().get();
    }

    /** A user of the given VIP type and seconds left, on the server and stored as registered. */
    public JSONObject user(int vipType, long vipTime) throws Exception {
        JSONObject user = new JSONObject().put("username", "u42").put("password", "secret")
                .put("vipType", vipType).put("vipTime", vipTime);
        server.users.put("u42", user);
        // The store gets its own copy, so later edits to the server's user do not change it.
        store.setUser(new JSONObject(user.toString()));
        return user;
    }

    /** Starts a screen; one that finishes in onCreate gets none of the later lifecycle, as on Android. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The intent must name a component. An implicit intent cannot be started this way.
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
        // Stops only at a MainActivity that is not finishing. Each earlier screen must start the
        // next within the 15 s of waitFor.
        while (!(controller.get() instanceof MainActivity) || controller.get().isFinishing()) {
            // peek leaves the intent queued, and the next line takes it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            controller = start(shadowOf(app).getNextStartedActivity());
        }
        return (ActivityController<MainActivity>) controller;
    }

    /** Runs the splash and checking panels on the clock until the continue or connect panel shows. */
    public void runStartUp(MainActivity activity) throws Exception {
        waitFor(() -> activity.splashView.getVisibility() == View.GONE
                && activity.checkingView.getVisibility() == View.GONE);
    }

    /** Brings up each started service and hands it its start, then runs the main looper. */
    @SuppressWarnings("unchecked")
    public void pump() throws Exception {
        // The queue is read again on each pass, so services started while another is handled are
        // brought up in the same call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (!services.containsKey(type)) {
                services.put(type, Robolectric.buildService(type, intent).create().get());
            }
            // Start flags are 0 and the start id is always 1.
            services.get(type).onStartCommand(intent, 0, 1);
        }
        // Runs the tasks due now without moving the clock.
        idle(0);
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock and the services until the condition holds, for 15 s at most. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        // The 15 s limit is wall time. The 20 ms sleep lets server and worker threads get on
        // between passes.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            pump();
            // This is checked before the time limit, so a condition met on the last pass still
            // counts.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each pass moves the looper clock 50 ms. A 300 ms delay therefore takes about six
            // passes.
            idle(50);
        }
    }
}
