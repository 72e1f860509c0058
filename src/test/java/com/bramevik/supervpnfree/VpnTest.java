/*
 * Covers the VPN connection through MainActivity and the shared VpnStateService: connect and
 * disconnect, tunnel errors, VIP-only servers, expired time, fake mode, the VIP countdown, state
 * updates across the lifecycle and the smart-route switch. The IKE settings are read back from
 * IkeEngine's static fields after a connect. Tests set server or preference state before launch,
 * click the connect button, then wait on the service state or the status text.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import charon.IkeEngine;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService.State;

import free.vpn.hot.master330.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;

/** Connect and disconnect, the VPN's errors, fake mode, VIP status and smart route. */
public class VpnTest extends Harness {

    /**
     * Reads the content text of notification 1, the one the state service posts.
     */
    private String notification() {
        return shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1))
                .getContentText().toString();
    }

    @Test
    public void connectBuildsTheTunnelToTheSelectedServer() throws Exception {
        // While connecting the button drops its click listener, so a second tap cannot start
        // another attempt.
        MainActivity main = main(0, 0);
        main.connectButton.performClick();
        assertEquals(string(R.string.vpn_connecting), text(main.statusText));
        assertTrue(main.connectAnimating);
        assertFalse(main.connectButton.hasOnClickListeners());

        waitFor(() -> stateService.getState() == State.CONNECTED);
        assertEquals(string(R.string.vpn_connected), text(main.statusText));
        assertEquals(string(R.string.vpn_connected), notification());
        // The gateway is the first listed server, and the credentials are the ones Harness.user
        // stored.
        assertEquals("us1.vpn.test", IkeEngine.gateway);
        assertEquals("u42", IkeEngine.username);
        assertEquals("secret", IkeEngine.password);
        assertTrue(IkeEngine.tunFd >= 0);
    }

    @Test
    public void connectWithNoServersAsksForALocation() throws Exception {
        MainActivity main = main(0, 0);
        // An empty merged list leaves no server to connect to, so the connect tap asks for a
        // location.
        main.mergeServerList(new ArrayList<>());
        main.connectButton.performClick();
        assertEquals(string(R.string.select_location_first), toast());
    }

    @Test
    public void disconnectShowsTheInterstitialThenGoesIdle() throws Exception {
        MainActivity main = main(0, 0);
        main.connectButton.performClick();
        waitFor(() -> stateService.getState() == State.CONNECTED);
        // An interstitial loaded on purpose makes the disconnect tap show it first; idle(0) then
        // runs the posted disconnect.
        main.loadInterstitialAd();
        main.connectButton.performClick();
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle(0);
        assertEquals(string(R.string.vpn_disconnecting), text(main.statusText));

        waitFor(() -> stateService.getState() == State.DISABLED);
        assertEquals(string(R.string.vpn_idle), text(main.statusText));
        // A tunnel file descriptor of -1 marks the tunnel as closed again.
        assertEquals(-1, IkeEngine.tunFd);
    }

    @Test
    public void aTunThatCannotBeBuiltIsAnErrorUntilTapped() throws Exception {
        MainActivity main = main(0, 0);
        main.connectButton.performClick();
        // A non-null prepare result is set after the tap but before the service runs, so building
        // the tunnel fails.
        ShadowVpnService.setPrepareResult(new Intent());
        waitFor(() -> text(main.statusText).equals(string(R.string.vpn_error)));
        assertEquals(string(R.string.tun_error), toast());

        // A tap while in the error state returns the screen to idle instead of connecting.
        main.connectButton.performClick();
        assertEquals(string(R.string.vpn_idle), text(main.statusText));
    }

    @Test
    public void aFreeUserOnAVipServerIsOfferedTheBuyDialog() throws Exception {
        MainActivity main = main(0, 0);
        // Server 2 needs VIP, so a free user is offered the purchase dialog and the status reads
        // as an error.
        store.setCurrentLocation(main.serverList.get(2));
        main.connectButton.performClick();
        waitFor(() -> main.purchaseDialog != null);
        assertEquals(string(R.string.vpn_error), text(main.statusText));
        main.purchaseDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals(string(R.string.purchase_unpaid), toast());

        // The first tap clears the error and the second connects again, which raises the purchase
        // dialog once more.
        main.connectButton.performClick();
        main.connectButton.performClick();
        waitFor(() -> main.purchaseDialog.isShowing());
        main.purchaseDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        assertFalse(main.purchaseDialog.isShowing());
    }

    @Test
    public void anExpiredVipUserGetsTheErrorState() throws Exception {
        // A trial with zero seconds left cannot connect, so the service stays disabled.
        MainActivity main = main(2, 0);
        main.connectButton.performClick();
        waitFor(() -> text(main.statusText).equals(string(R.string.vpn_error)));
        assertEquals(State.DISABLED, stateService.getState());
    }

    @Test
    public void fakeModeConnectsWithNoTunnel() throws Exception {
        server.fakeMode = true;
        // Stopping the engine first resets its tunnel descriptor, so the -1 checked at the end
        // comes from this test.
        IkeEngine.stop();
        MainActivity main = main(0, 0);
        main.connectButton.performClick();
        pump();
        assertEquals(string(R.string.vpn_connecting), text(main.statusText));
        // Fake mode reports connected after a delay with no tunnel, so 2.5 s of clock must pass.
        idle(2500);
        pump();
        assertEquals(string(R.string.vpn_connected), text(main.statusText));
        assertEquals(-1, IkeEngine.tunFd);
    }

    @Test
    public void vipTimeTicksAndStopsWhilePaused() throws Exception {
        user(2, 100);
        ActivityController<MainActivity> controller = launchLoaded();
        MainActivity main = controller.get();
        assertEquals(string(R.string.vip_status_vip_trial), text(main.vipStatusText));
        String before = text(main.vipTimerText);
        idle(1000);
        // Only the seconds field is compared, which holds here because 100 and 99 seconds both
        // fall in minute 1: "40" then "39".
        assertEquals(1, seconds(before) - seconds(text(main.vipTimerText)));

        controller.pause();
        String paused = text(main.vipTimerText);
        // While paused the countdown does not tick, so three seconds of clock leave the text
        // unchanged.
        idle(3000);
        assertEquals(paused, text(main.vipTimerText));
        controller.resume();
        idle(2000);
        // 98 seconds in formatTime is 98/60 = 1 minute and 98 % 60 = 38 seconds.
        assertEquals("0d 00:01:38", text(main.vipTimerText));
    }

    @Test
    public void aStoppedScreenHearsTheStateAgainOnlyWhenStarted() throws Exception {
        user(0, 0);
        ActivityController<MainActivity> controller = launchLoaded();
        controller.pause().stop();
        // The state changes while the screen is stopped, so its status text keeps reading idle
        // until start brings the current state.
        stateService.setState(State.CONNECTED);
        idle(0);
        assertEquals(string(R.string.vpn_idle), text(controller.get().statusText));
        controller.start();
        assertEquals(string(R.string.vpn_connected), text(controller.get().statusText));
    }

    /**
     * Parses the last two characters, the seconds part of formatTime's output.
     */
    private static int seconds(String time) {
        return Integer.parseInt(time.substring(time.length() - 2));
    }

    @Test
    public void smartRouteSwitchesAndTheNextConnectionCarriesIt() throws Exception {
        // A fifth run with rating already done shows the smart-route prompt instead of the rate
        // prompt.
        store.prefs.edit().putInt("KEY_RUN_COUNT", 4).putBoolean("KEY_RATED", true).commit();
        MainActivity main = main(0, 0);
        assertEquals(string(R.string.smart_route_off), text(main.smartRouteStatusText));
        AlertDialog dialog = main.smartRouteDialog;
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        assertFalse(dialog.isShowing());
        main.smartRouteWrapper.performClick();
        assertEquals(string(R.string.smart_route_on), text(main.smartRouteStatusText));
        main.connectButton.performClick();
        waitFor(() -> stateService.getState() == State.CONNECTED);
        // The switch turned on before connecting must reach the state service with the new
        // connection.
        assertTrue(stateService.isUsingSmartRoute());

        // On the tenth run with smart route off the prompt returns, and its positive button turns
        // the switch on.
        store.prefs.edit().putInt("KEY_RUN_COUNT", 9).putBoolean("KEY_SMART_ROUTE", false).commit();
        MainActivity next = launchLoaded().get();
        next.smartRouteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals(string(R.string.smart_route_on), text(next.smartRouteStatusText));
    }
}
