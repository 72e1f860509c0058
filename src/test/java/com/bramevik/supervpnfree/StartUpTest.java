package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.AutoRegisterActivity;
import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

/** First launch, the start-up panels, the server list and the state service. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() {
        h.server.stop();
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensTheMainScreen() throws Exception {
        MainActivity main = h.launch().get();

        String username = UserStore.getInstance(h.app).getUser().getUsername();
        assertTrue(h.server.users.containsKey(username));
        assertEquals(View.VISIBLE, main.splashView.getVisibility());
    }

    @Test
    public void aFailedRegistrationIsSaidAndRetried() throws Exception {
        h.server.stop();
        Intent intent = new Intent(h.app, AutoRegisterActivity.class).putExtra("I_USERNAME", "u7");
        AutoRegisterActivity register = h.<AutoRegisterActivity>start(intent).get();
        h.waitFor(() -> register.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(h.app.getString(R.string.register_fail), register.messageText.getText().toString());

        ApiServer server = new ApiServer();
        UserStore.getInstance(h.app).prefs.edit().putString("KEY_SERVER_URL", server.url()).commit();
        register.retryButton.performClick();
        h.waitFor(register::isFinishing);
        server.stop();
        assertEquals("u7", UserStore.getInstance(h.app).getUser().getUsername());
    }

    @Test
    public void freeUsersSeeSplashCheckingAndContinueThenTheConnectPanel() throws Exception {
        h.user(0, 0);
        UserStore.getInstance(h.app).prefs.edit().putInt("KEY_SPLASH_TIME", 300).putInt("KEY_CHECKING_TIME", 300).commit();
        MainActivity main = h.launch().get();
        assertEquals(View.VISIBLE, main.splashView.getVisibility());
        assertEquals(View.GONE, main.drawerLayout.getVisibility());

        h.waitFor(() -> main.splashView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.checkingView.getVisibility());
        h.runStartUp(main);
        assertEquals(View.VISIBLE, main.checkingContinueView.getVisibility());
        assertEquals(View.GONE, main.connectWrapper.getVisibility());

        main.checkingContinueButton.performClick();
        assertEquals(View.VISIBLE, main.connectWrapper.getVisibility());
        assertEquals(View.GONE, main.checkingContinueView.getVisibility());
    }

    @Test
    public void vipUsersGoStraightToTheConnectPanel() throws Exception {
        h.user(1, 3600);
        MainActivity main = h.launch().get();
        h.runStartUp(main);
        assertEquals(View.VISIBLE, main.connectWrapper.getVisibility());
        assertEquals(View.GONE, main.checkingContinueView.getVisibility());
    }

    @Test
    public void theServerListNoticeAndNewVersionAreShown() throws Exception {
        h.user(0, 0);
        h.server.notice = "Maintenance tonight";
        h.server.versionCode = 999;
        MainActivity main = h.launch().get();
        main.loadLocations(true);
        assertEquals(View.VISIBLE, main.loadingWrapper.getVisibility());
        assertEquals(View.GONE, main.mainWrapper.getVisibility());

        h.waitFor(() -> main.mainWrapper.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.loadingWrapper.getVisibility());
        assertEquals(5, main.serverList.size());
        assertEquals(5, UserStore.getInstance(h.app).getLocations().size());
        assertEquals("United States", main.countryText.getText().toString());
        assertEquals(View.VISIBLE, main.noticeWrapper.getVisibility());
        assertEquals("Maintenance tonight", main.noticeText.getText().toString());
        assertTrue(main.drawerAdapter.hasNewVersion);
        Spanned title = (Spanned) main.getActionBar().getTitle();
        ForegroundColorSpan[] colour = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(main.getColor(R.color.text_new_version_indicator), colour[0].getForegroundColor());
    }

    @Test
    public void noNoticeAndNoNewerVersionShowNeither() throws Exception {
        h.user(0, 0);
        MainActivity main = h.launch().get();
        h.waitFor(() -> main.mainWrapper.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.noticeWrapper.getVisibility());
        assertTrue(!main.drawerAdapter.hasNewVersion);
        assertEquals(h.app.getString(R.string.app_name), main.getActionBar().getTitle().toString());
    }

    @Test
    public void aFailedInitialLoadShowsTheRetryPanel() throws Exception {
        h.user(0, 0);
        h.server.stop();
        MainActivity main = h.launch().get();
        h.waitFor(() -> main.retryWrapper.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.mainWrapper.getVisibility());
    }

    @Test
    public void theStateServiceIsStartedAndBoundAndReadsIdle() throws Exception {
        h.user(0, 0);
        MainActivity main = h.launch().get();
        h.pump();
        assertNotNull(main.vpnService);
        assertEquals(h.stateService, main.vpnService);
        assertEquals(h.app.getString(R.string.vpn_idle), main.statusText.getText().toString());
        assertNotNull(shadowOf(h.app.getSystemService(android.app.NotificationManager.class)).getNotification(1));
    }
}
