/*
 * Follows the app from the launcher to the main screen: registering a new device, the timed
 * splash, checking and continue panels, the server list load with its notice and update flag, and
 * the bound state service. Each test sets up the test server and stored preferences first, then
 * launches and waits on view visibility with the Harness clock.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bramevik.supervpnfree.activity.AutoRegisterActivity;
import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

import org.junit.Test;

import stubs.ApiServer;

/** First launch, the start-up panels, the server list and the state service. */
public class StartUpTest extends Harness {
    @Test
    public void firstLaunchRegistersTheDeviceAndOpensTheMainScreen() throws Exception {
        // With no stored user, the launch passes through registration before the main screen, so
        // the stored username must exist among the server's users.
        MainActivity main = launch().get();
        assertTrue(server.users.containsKey(store.getUser().getUsername()));
        assertEquals(View.VISIBLE, main.splashView.getVisibility());
    }

    @Test
    public void aFailedRegistrationIsSaidAndRetried() throws Exception {
        // Registration runs against a stopped server, so it fails and shows the retry button with
        // the failure message.
        server.stop();
        Intent intent = new Intent(app, AutoRegisterActivity.class).putExtra("I_USERNAME", "u7");
        AutoRegisterActivity register = this.<AutoRegisterActivity>start(intent).get();
        waitFor(() -> register.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.register_fail), text(register.messageText));

        // A new server gets a new URL, so the stored server URL must be rewritten before the retry
        // or it would still reach the stopped one.
        server = new ApiServer();
        store.prefs.edit().putString("KEY_SERVER_URL", server.url()).commit();
        register.retryButton.performClick();
        waitFor(register::isFinishing);
        assertEquals("u7", store.getUser().getUsername());
    }

    @Test
    public void freeUsersSeeSplashCheckingAndContinueThenTheConnectPanel() throws Exception {
        user(0, 0);
        // Splash and checking times of 300 ms each keep the panels short enough to step through
        // one at a time.
        store.prefs.edit().putInt("KEY_SPLASH_TIME", 300).putInt("KEY_CHECKING_TIME", 300).commit();
        MainActivity main = launch().get();
        assertEquals(View.VISIBLE, main.splashView.getVisibility());
        waitFor(() -> main.splashView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.checkingView.getVisibility());
        runStartUp(main);
        // A free user stops on the continue panel, and the connect panel stays hidden until
        // continue is tapped.
        assertEquals(View.VISIBLE, main.checkingContinueView.getVisibility());
        assertEquals(View.GONE, main.connectWrapper.getVisibility());

        main.checkingContinueButton.performClick();
        assertEquals(View.VISIBLE, main.connectWrapper.getVisibility());
    }

    @Test
    public void vipUsersGoStraightToTheConnectPanel() throws Exception {
        user(1, 3600);
        MainActivity main = launch().get();
        runStartUp(main);
        // A VIP user with an hour left skips the continue panel.
        assertEquals(View.VISIBLE, main.connectWrapper.getVisibility());
        assertEquals(View.GONE, main.checkingContinueView.getVisibility());
    }

    @Test
    public void theServerListNoticeAndNewVersionAreShown() throws Exception {
        server.notice = "Maintenance tonight";
        server.versionCode = 999;
        MainActivity main = main(0, 0);
        // Reloading with true puts the loading panel in front and hides the main panel until the
        // list arrives.
        main.loadLocations(true);
        assertEquals(View.VISIBLE, main.loadingWrapper.getVisibility());
        assertEquals(View.GONE, main.mainWrapper.getVisibility());

        waitFor(() -> main.mainWrapper.getVisibility() == View.VISIBLE);
        // The five servers are both held by the screen and written to the store, and the first
        // one, the United States, becomes current.
        assertEquals(5, main.serverList.size());
        assertEquals(5, store.getLocations().size());
        assertEquals("United States", text(main.countryText));
        assertEquals(View.VISIBLE, main.noticeWrapper.getVisibility());
        assertEquals("Maintenance tonight", text(main.noticeText));
        assertTrue(main.drawerAdapter.hasNewVersion);
        // A newer server version colours the action bar title with the new-version colour span.
        Spanned title = (Spanned) main.getActionBar().getTitle();
        ForegroundColorSpan[] colour = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(main.getColor(R.color.text_new_version_indicator), colour[0].getForegroundColor());
    }

    @Test
    public void aFailedInitialLoadShowsTheRetryPanel() throws Exception {
        user(0, 0);
        // The user is stored but the server is stopped, so the first list load fails and the retry
        // panel shows.
        server.stop();
        MainActivity main = launch().get();
        waitFor(() -> main.retryWrapper.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.mainWrapper.getVisibility());
    }

    @Test
    public void theStateServiceIsBoundAndAFreeUserReadsIdleWithNoNoticeOrUpdate() throws Exception {
        MainActivity main = main(0, 0);
        // Harness bound its own state service instance, so the screen must hold that same object.
        assertEquals(stateService, main.vpnService);
        assertEquals(string(R.string.vpn_idle), text(main.statusText));
        assertEquals(string(R.string.vip_status_free), text(main.vipStatusText));
        assertEquals(string(R.string.vip_timer_free), text(main.vipTimerText));
        assertEquals(View.GONE, main.noticeWrapper.getVisibility());
        assertFalse(main.drawerAdapter.hasNewVersion);
        assertEquals(string(R.string.app_name), main.getActionBar().getTitle().toString());
        // The state service posts notification 1 even while idle.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }
}
