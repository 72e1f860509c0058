/*
 * Exercises the dialogs MainActivity raises on launch or from its drawer: rate, share, battery
 * saving and the vendor power screen, plus the ad views for free and VIP users. Prompts are
 * steered through stored preferences such as the run count and the rated, shared and ad flags set
 * before each launch, and a second launchLoaded checks that a ticked box or an earlier answer
 * keeps a prompt away. Intents that a prompt starts are read back from the application shadow.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import free.vpn.hot.master330.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** The rate, share, battery and vendor prompts, the side drawer and the ads. */
public class PromptsTest extends Harness {
    private static final String STORE = "details?id=free.vpn.hot.master330";

    /**
     * Pumps after the click so that started services and posted work run before the test checks
     * the outcome.
     */
    private void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        pump();
    }

    /**
     * The checkbox is the first child of the dialog's custom view.
     */
    private CheckBox box(AlertDialog dialog) {
        return (CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    @Test
    public void everyFifthRunAsksToRateThenToShare() throws Exception {
        // A stored run count of 4 makes this launch the fifth run, where the rate prompt is
        // expected.
        store.prefs.edit().putInt("KEY_RUN_COUNT", 4).commit();
        MainActivity main = main(0, 0);
        press(main.rateDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.prefs.getBoolean("KEY_RATED", false));
        assertEquals("market://" + STORE, shadowOf(app).getNextStartedActivity().getDataString());

        // By now rated is stored and smart route is turned on, so on this tenth run the share
        // prompt shows and the rate prompt does not.
        store.prefs.edit().putInt("KEY_RUN_COUNT", 9).putBoolean("KEY_SMART_ROUTE", true).commit();
        main = launchLoaded().get();
        assertNull(main.rateDialog);
        press(main.shareDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.prefs.getBoolean("KEY_SHARED", false));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string(R.string.share_content),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoStoreAppRateOpensTheWebPageOrSaysItCannot() throws Exception {
        MainActivity main = main(0, 0);
        // With activity checking on, a start whose intent nothing resolves fails, so the market
        // intent cannot open and the toast is expected.
        shadowOf(app).checkActivities(true);
        main.openMarket();
        assertEquals(string(R.string.can_not_launch_market), toast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registering a browser for the web address lets openMarket fall back to the web page
        // instead of the toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.openMarket();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void theBatteryPromptGoesToTheRequestAndItsBoxKeepsItAway() throws Exception {
        MainActivity main = main(0, 0);
        // Ticking the box before pressing OK is what keeps the dialog from appearing on the next
        // launch.
        box(main.batterySaveDialog).setChecked(true);
        press(main.batterySaveDialog, DialogInterface.BUTTON_POSITIVE);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:free.vpn.hot.master330", request.getDataString());
        assertNull(launchLoaded().get().batterySaveDialog);
    }

    @Test
    public void theVendorPromptOpensTheBrandScreenAndItsBoxKeepsItAway() throws Exception {
        // With the brand set, the vendor dialog is shown in place of the battery dialog, which
        // stays null.
        ShadowBuild.setBrand("Xiaomi");
        MainActivity main = main(0, 0);
        AlertDialog dialog = main.vendorAlertDialog;
        assertTrue(shadowOf(dialog).getMessage().toString().contains(string(R.string.app_name)));
        assertNull(main.batterySaveDialog);
        box(dialog).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.miui.powerkeeper", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // A settings intent that nothing resolves must end in the battery error toast rather than
        // a crash.
        shadowOf(app).checkActivities(true);
        main.startSettingsIntent(new Intent(Settings.ACTION_SETTINGS));
        assertEquals(string(R.string.battery_save_error), toast());
        assertNull(launchLoaded().get().vendorAlertDialog);
    }

    @Test
    public void theDrawerOpensClosesAndItsRowsAct() throws Exception {
        // A higher server version code gives the drawer its update row, which row 3 opens in the
        // store.
        server.versionCode = 999;
        MainActivity main = main(0, 0);
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerList));
        // Back with the drawer open only closes it; the screen finishes only on the later back
        // press with the drawer closed.
        main.onBackPressed();
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerList));
        assertFalse(main.isFinishing());
        // Two taps on home open and then close the drawer again.
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerList));

        shadowOf(main.drawerList).performItemClick(1);
        assertTrue(main.shareDialog.isShowing());
        shadowOf(main.drawerList).performItemClick(2);
        assertTrue(main.rateDialog.isShowing());
        assertEquals(2, ((ViewGroup) main.drawerAdapter.getView(2, null, null)).getChildCount());
        shadowOf(main.drawerList).performItemClick(3);
        assertEquals("market://" + STORE, shadowOf(app).getNextStartedActivity().getDataString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * A free user gets a banner in the top wrapper, a native ad in the lower wrapper and a loaded
     * interstitial; destroying the screen must destroy both views.
     */
    @Test
    public void freeUsersGetTheAdsUntilTheScreenCloses() throws Exception {
        user(0, 0);
        ActivityController<MainActivity> controller = launchLoaded();
        MainActivity main = controller.get();
        AdView banner = (AdView) main.topAdWrapper.getChildAt(0);
        UnifiedNativeAdView nativeAd = (UnifiedNativeAdView) main.adWrapper.getChildAt(0);
        assertTrue(main.interstitialAd.loaded);
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
        assertTrue(nativeAd.destroyed);
    }

    @Test
    public void vipUsersAndDisallowedAdsGetNone() throws Exception {
        // A VIP user with an hour left, and a free user with all three ad preferences off, must
        // both end with empty ad wrappers and no loaded interstitial.
        for (MainActivity main : new MainActivity[] {main(1, 3600), allowNoAds()}) {
            assertEquals(0, main.topAdWrapper.getChildCount());
            assertEquals(0, main.adWrapper.getChildCount());
            assertFalse(main.interstitialAd.loaded);
        }
    }

    private MainActivity allowNoAds() throws Exception {
        store.prefs.edit().putBoolean("KEY_TOP_AD", false).putBoolean("KEY_NATIVE_AD", false)
                .putBoolean("KEY_FULL_AD", false).commit();
        return main(0, 0);
    }
}
