/*
 * Runs the app's main screen. It makes sure a stored user exists, then builds the drawer, the ad
 * slots, the location picker and the connect button, and moves the user through a timed splash, a
 * checking stage and the connect panel. The VPN state comes from a bound VpnStateService, and
 * updateVpnState maps that service's state and error state onto the status text, the button's look
 * and its click listener. Locations, Google sign-in and purchase recovery requests go out through
 * HttpClient, with callback objects that hold the activity. User data, flags and counters live in
 * UserStore and its SharedPreferences, which almost every step reads or writes.
 */
package com.bramevik.supervpnfree.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.n;
import b.c.a.a.FakeConnectRunnable;
import b.c.a.a.ConnectRunnable;
import b.c.a.a.PurchaseClickListener;
import b.c.a.a.SmartRouteSetListener;
import b.c.a.a.SmartRouteCancelListener;
import b.c.a.a.IdleClickListener;
import b.c.a.a.ConnectedClickListener;
import b.c.a.a.ErrorClickListener;
import b.c.a.a.VpnStateListenerImpl;
import b.c.a.a.RatePositiveListener;
import b.c.a.a.RateNegativeListener;
import b.c.a.a.SharePositiveListener;
import b.c.a.a.ShareNegativeListener;
import b.c.a.a.HuaweiCheckListener;
import b.c.a.a.VendorSetListener;
import b.c.a.a.SelectLocationListener;
import b.c.a.a.PurchaseButtonListener;
import b.c.a.a.SmartRouteClickListener;
import b.c.a.a.PurchaseListener;
import b.c.a.a.SignInClickListener;
import b.c.a.a.SignOutClickListener;
import b.c.a.a.GoogleSignOutListener;
import b.c.a.a.a.InterstitialAdManager;
import b.c.a.a.a.NativeAdManager;
import b.c.a.a.GooglePaymentCallback;
import b.c.a.a.b.DrawerAdapter;
import b.c.a.a.b.CheckingListener;
import b.c.a.a.c.InAppQueryCallback;
import b.c.a.a.c.BillingHelper;
import b.c.a.a.c.PurchaseCallback;
import b.c.a.a.RecoverPaymentCallback;
import b.c.a.a.d.ConnectButton;
import b.c.a.a.GoogleLoginCallback;
import b.c.a.a.LocationLoadCallback;
import b.c.a.a.BaseActivity;
import b.c.a.a.SplashRunnable;
import b.c.a.a.CheckingContinueAction;
import b.c.a.a.CheckingRunnable;
import b.c.a.a.CheckingContinueListener;
import b.c.a.a.BatterySaveCheckListener;
import b.c.a.a.BatterySaveGoListener;
import b.c.a.a.DrawerToggle;
import b.c.a.a.DrawerItemClickListener;
import b.c.a.a.RecoverClickListener;
import b.c.a.a.VipTimerRunnable;
import b.c.a.a.VpnServiceConnection;
import b.c.a.a.PurchaseCancelListener;
import b.c.a.b.HttpRequest;
import b.c.a.b.HttpClient;
import b.c.a.d.UserStore;
import b.c.a.d.ServerItem;
import b.c.a.d.VersionInfo;
import b.c.a.e.ClockUtil;
import b.c.a.e.DeviceUtil;
import b.c.a.e.FlagUtil;
import b.c.a.e.ClientInfoUtil;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bramevik.supervpnfree.logic.CharonVpnService;
import com.bramevik.supervpnfree.logic.VpnStateService;
import com.bramevik.supervpnfree.model.UserVo;

import free.vpn.hot.master330.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements CheckingListener because onCreate makes this activity the drawer adapter's listener,
 * so share and rate picks in the drawer end up in onShareSelected and onRateSelected.
 */
public class MainActivity extends BaseActivity implements CheckingListener {
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, so each value
     * must stay distinct. REQUEST_CODE_VPN belongs to the consent screen that VpnService.prepare
     * may return.
     */
    private static final int REQUEST_CODE_VPN = 103;
    private static final int REQUEST_CODE_CHANGE_PWD = 104;
    private static final int REQUEST_CODE_PURCHASE = 105;
    private static final int REQUEST_CODE_RECOVER_PURCHASE = 106;
    private static final int REQUEST_CODE_RECOVER_GOOGLE_SIGN_IN = 112;
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 111;
    private static final int REQUEST_CODE_MODIFY_EMAIL = 110;
    private static final int REQUEST_CODE_LOCATION = 109;
    private static final int REQUEST_CODE_COMPUTE_IP = 108;
    private static final int REQUEST_CODE_RESTART = 107;

    public ListView drawerList;

    /**
     * Set only as the last step of onDestroy. showProgress checks it so that no progress dialog
     * opens on a finished activity.
     */
    public boolean destroyed;
    public DrawerLayout drawerLayout;

    /**
     * mergeServerList replaces this list's contents in place, so the list object never changes and
     * any reference handed out by getServerList stays current.
     */
    public List<ServerItem> serverList = Collections.synchronizedList(new ArrayList<ServerItem>());

    public ImageView flagImage;
    public TextView countryText;

    public TextView statusText;
    public TextView smartRouteStatusText;
    public TextView vipTimerText;
    public View connectWrapper;
    public TextView vipStatusText;
    public LinearLayout loadingWrapper;
    public LinearLayout mainWrapper;
    public LinearLayout retryWrapper;
    public ConnectButton connectButton;
    public LinearLayout selectLocationWrapper;
    public Button purchaseButton;
    public TextView noticeText;
    public View noticeWrapper;
    public View smartRouteWrapper;

    public UserStore userStore;
    /**
     * True from onCreate until the end of the first onStart. This makes onStart skip its
     * splash/checking restart on the launch that onCreate already set up.
     */
    public boolean firstStart = false;
    public View splashView;
    /**
     * Splash and checking durations in milliseconds, set by computeDelays and read through the
     * static getters.
     */
    public int splashTime = 0;
    public View checkingView;
    public int checkingTime = 0;
    public View checkingContinueView;
    public Button checkingContinueButton;
    /**
     * Once true, finishChecking goes straight to the connect panel instead of showing the continue
     * button a second time.
     */
    public boolean checkingContinueShown = false;
    public ImageView headerIcon;
    public TextView headerRecoverText;

    public final ServiceConnection vpnServiceConnection = new VpnServiceConnection(this);
    /**
     * Stays null until the service connection stores the bound service through setVpnService.
     * onStart, onStop, disconnectVpn and the flag menu check it before use.
     */
    public VpnStateService vpnService;
    /**
     * Holds the result of bindService, so onDestroy only unbinds when the bind was accepted.
     */
    public boolean vpnServiceBound = false;
    public VpnStateService.VpnStateListener vpnStateListener = new VpnStateListenerImpl(this);
    public DrawerToggle drawerToggle;

    public Handler handler = new Handler();
    public String selectedLocation;

    public ViewGroup topAdWrapper;
    public ViewGroup adWrapper;
    public AdView topAdView;
    public NativeAdManager nativeAdManager;
    public InterstitialAdManager interstitialAd;

    public DrawerAdapter drawerAdapter;
    public int screenHeight;

    public GoogleSignInClient googleSignInClient;
    public SignInButton signInButton;
    public TextView signOutText;
    public View loginHeaderWrapper;
    public View logoutHeaderWrapper;
    public TextView headerUsernameText;
    public TextView headerVipStatusText;
    public TextView headerVipTimeText;

    public BillingHelper billingHelper;
    public PurchaseCallback purchaseListener = new PurchaseListener(this);

    /**
     * Epoch milliseconds taken when the splash is posted (onCreate) and when checking starts
     * (startChecking). The static getters expose them next to splashTime and checkingTime.
     */
    public long splashStartTime = 0;
    public long checkingStartTime = 0;
    public Runnable splashRunnable = new SplashRunnable(this);
    public Runnable checkingRunnable = new CheckingRunnable(this);

    /**
     * Epoch milliseconds of the last interstitial shown, 0 if none. onStart compares it against a
     * two-minute window.
     */
    public long interstitialShownTime = 0;

    public AlertDialog shareDialog;
    public AlertDialog rateDialog;
    public AlertDialog updateDialog;
    public AlertDialog smartRouteDialog;
    public AlertDialog purchaseDialog;
    public AlertDialog vendorAlertDialog;
    public AlertDialog batterySaveDialog;

    /**
     * vpnStartTime is the VIP start timestamp handed to startVipTimer, and connectTimeBase is the
     * ClockUtil time taken at that moment. Both are read through static getters.
     */
    public long vpnStartTime = 0;
    public long connectTimeBase = 0;
    public Runnable vipTimerRunnable = new VipTimerRunnable(this);

    public ProgressDialog progressDialog;

    public Animation connectAnimation;
    /**
     * Guards startConnectAnimation, so repeated CONNECTING or DISCONNECTING updates don't restart
     * the animation from its first frame.
     */
    public boolean connectAnimating = false;

    public boolean updateChecked = false;

    /**
     * Resolved once in onCreate. The on color is used only for the connected status, and the off
     * color for idle, connecting, disconnecting and error.
     */
    public int statusOnColor;
    public int statusOffColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;
        firstStart = true;
        userStore = UserStore.getInstance(this);
        checkingContinueShown = false;

        // With no stored user, the activity hands off to AutoRegisterActivity with a
        // device-derived username and finishes before setContentView. onDestroy still runs in that
        // case, which is why it null-checks every field it touches.
        final UserVo user = userStore.getUser();
        if (user == null) {
            String username = DeviceUtil.getDeviceUsername(this);
            Intent intent = new Intent(this, AutoRegisterActivity.class);
            intent.putExtra("I_USERNAME", username);
            startActivity(intent);
            finish();
            return;
        }

        // Only sets two ints from the user's VIP type and preferences, so it can run before the
        // layout exists.
        computeDelays(user);

        setContentView(R.layout.main_activity);

        drawerLayout = findViewById(R.id.drawerLayout);

        splashView = findViewById(R.id.splashLayout);
        checkingView = findViewById(R.id.checkingLayout);
        checkingContinueView = findViewById(R.id.checkingContinueLayout);
        checkingContinueButton = findViewById(R.id.btnCheckingContinue);

        // The action bar stays hidden during the splash. startChecking and finishChecking show it
        // again.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        screenHeight = getResources().getConfiguration().screenHeightDp;
        // One-time default initialization gated by a preference flag. commit writes synchronously,
        // so the flag is stored before onCreate continues and initDefaults does not run again on
        // later launches.
        if (!userStore.prefs.getBoolean("KEY_ALLOW_INIT1111", false)) {
            userStore.initDefaults();

            SharedPreferences.Editor editor = userStore.prefs.edit();
            editor.putBoolean("KEY_ALLOW_INIT1111", true);
            editor.commit();
        }

        connectAnimation = AnimationUtils.loadAnimation(this, R.anim.connect_loading);
        // The animation repeats without end until stopConnectAnimation clears it from the button.
        connectAnimation.setRepeatCount(Animation.INFINITE);

        statusOnColor = getResources().getColor(R.color.main_status_on);
        statusOffColor = getResources().getColor(R.color.main_status_off);

        // The toggle is set as the drawer listener here. onPostCreate and onConfigurationChanged
        // call syncState on it so the indicator matches the drawer state.
        drawerToggle = new DrawerToggle(this, this, drawerLayout,
                R.string.app_name, R.string.app_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList = findViewById(R.id.left_drawer);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated without a parent and added before setAdapter. On older platform
        // versions, ListView only accepts header views added before the adapter is set.
        View headerLayout = inflater.inflate(R.layout.drawer_header, null);
        headerIcon = headerLayout.findViewById(R.id.header_icon2);
        headerRecoverText = headerLayout.findViewById(R.id.headerRecoverTxt);
        headerRecoverText.setVisibility(View.VISIBLE);
        headerRecoverText.setOnClickListener(new RecoverClickListener(this));
        drawerList.addHeaderView(headerLayout);

        drawerAdapter = new DrawerAdapter(this);
        // Routes the adapter's share and rate actions to onShareSelected and onRateSelected.
        drawerAdapter.listener = this;

        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        signInButton = findViewById(R.id.signInBtn);
        signInButton.setOnClickListener(new SignInClickListener(this));

        signOutText = findViewById(R.id.signOutTxt);
        signOutText.setOnClickListener(new SignOutClickListener(this));

        loginHeaderWrapper = findViewById(R.id.header_login_wrapper);
        logoutHeaderWrapper = findViewById(R.id.header_logout_wrapper);
        headerUsernameText = findViewById(R.id.headerUsernameTxt);
        headerVipStatusText = findViewById(R.id.headerVipStatusTxt);
        headerVipTimeText = findViewById(R.id.headerVipTimeTxt);
        // Asks for an ID token for the server client id, plus email and profile. sendGoogleSignIn
        // later sends that token to the app server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Fills the drawer header and the server list from stored data before any network call, so
        // the last known state shows right away. mergeServerList only touches the list and the
        // store, so it can run before the main views are looked up.
        updateLoginHeader(userStore.getUser());
        mergeServerList(userStore.getLocations());

        loadingWrapper = findViewById(R.id.loading_wrapper);
        mainWrapper = findViewById(R.id.main_wrapper);
        retryWrapper = findViewById(R.id.retry_wrapper);
        connectWrapper = findViewById(R.id.connectWrapper);
        flagImage = findViewById(R.id.imgActionFlag);
        countryText = findViewById(R.id.textCountry);
        statusText = findViewById(R.id.textStatus);
        smartRouteStatusText = findViewById(R.id.smartRouteStatus);
        vipStatusText = findViewById(R.id.vipStatusTxt);
        vipTimerText = findViewById(R.id.vipTimerTxt);
        connectButton = findViewById(R.id.btnConnectCommon);
        selectLocationWrapper = findViewById(R.id.selectLocation);
        selectLocationWrapper.setOnClickListener(new SelectLocationListener(this));
        selectLocationWrapper.setVisibility(1);
        purchaseButton = findViewById(R.id.btnPurchase);
        purchaseButton.setOnClickListener(new PurchaseButtonListener(this));
        noticeText = findViewById(R.id.txtNotice);
        noticeWrapper = findViewById(R.id.txtNoticeWrapper);
        userStore.refreshState();

        smartRouteWrapper = findViewById(R.id.smartRouteWrapper);
        smartRouteWrapper.setOnClickListener(new SmartRouteClickListener(this));

        // Counts launches in preferences. commit makes the new count persist before any dialog
        // opens.
        int runCount = userStore.prefs.getInt("KEY_RUN_COUNT", 0) + 1;
        SharedPreferences.Editor editor = userStore.prefs.edit();
        editor.putInt("KEY_RUN_COUNT", runCount);
        editor.commit();
        // Prompts only on every fifth run up to the sixtieth (5, 10, ..., 60), which is 12 runs at
        // most, and at most one dialog per run. Example: on run 15, an unrated user gets the rate
        // dialog. A rated user on API 21+ with smart route off gets the smart-route dialog.
        // Otherwise a user who never shared gets the share dialog. Run 7 or run 65 shows nothing.
        if (runCount <= 60 && runCount % 5 == 0) {
            boolean shown = false;

            if (!userStore.prefs.getBoolean("KEY_RATED", false)) {
                shown = true;
                showRateDialog();
            }

            if (!shown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!userStore.isSmartRouteEnabled()) {

                    shown = true;

                    // A dialog that is already showing is left alone. A stale one that is no
                    // longer showing is dismissed and replaced, so the field always points at the
                    // current dialog.
                    if (smartRouteDialog == null || !smartRouteDialog.isShowing()) {
                        if (smartRouteDialog != null) {
                            smartRouteDialog.dismiss();
                            smartRouteDialog = null;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.smart_route).setMessage(R.string.smart_route_message);
                        builder.setPositiveButton(R.string.smart_route_set, new SmartRouteSetListener(this));
                        builder.setNegativeButton(R.string.cancel, new SmartRouteCancelListener(this));
                        smartRouteDialog = builder.show();
                    }
                }
            }

            if (!shown) {
                if (!userStore.prefs.getBoolean("KEY_SHARED", false)) {
                    shown = true;
                    showShareDialog();
                }
            }
        }

        topAdWrapper = findViewById(R.id.top_ad_wrapper);
        adWrapper = findViewById(R.id.ad_wrapper);

        final UserVo user2 = userStore.getUser();
        boolean ok = userStore.prefs.getBoolean("KEY_TOP_AD", true);
        // The banner is created only when KEY_TOP_AD (default true) is set and the user is free,
        // VIP type 0. Otherwise topAdView stays null, which onDestroy checks.
        if (ok && user2.getVipType() == 0) {
            topAdView = new AdView(this, getResources().getString(R.string.facebook_top_1), AdSize.BANNER_HEIGHT_50);
            topAdWrapper.addView(topAdView);
            topAdView.loadAd();
        }

        // The manager is always created, so onDestroy can walk its adViews. It is loaded only for
        // free users with KEY_NATIVE_AD set, which defaults to true.
        nativeAdManager = new NativeAdManager(this, adWrapper);
        final UserVo user3 = userStore.getUser();
        ok = userStore.prefs.getBoolean("KEY_NATIVE_AD", true);
        if (ok && user3.getVipType() == 0) {
            nativeAdManager.load();
        }

        loadInterstitialAd();

        // initial is true only when no current location is saved. In that case the loading panel
        // replaces the main panel until the callback reports back. Otherwise the main panel stays
        // visible while the list refreshes.
        loadLocations(userStore.getCurrentLocation() == null);

        // Both calls go through checkNewVersion, which writes to drawerAdapter, so they must come
        // after the adapter is created above.
        updateTitle();
        checkForUpdate();

        // A fixed set of brand substrings, matched case-insensitively. A match leads to the
        // brand-specific startup-manager prompt, and no match falls back to the generic
        // battery-optimization prompt.
        String brand = DeviceUtil.getBrand().toLowerCase();
        boolean vendorAlert = brand.contains("huawei") || brand.contains("xiaomi")
                || brand.contains("vivo") || brand.contains("oppo") || brand.contains("samsung");

        int batteryMsgResId = R.string.battery_save_msg;
        if (vendorAlert) {
            if (vendorAlertDialog != null) {
                vendorAlertDialog.dismiss();
                vendorAlertDialog = null;
            }

            // The prompt is skipped for good once KEY_HUA_WEI_ALERT_SKIP is true. The checkbox in
            // the dialog carries HuaweiCheckListener.
            boolean askVendor =
                    !userStore.prefs.getBoolean("KEY_HUA_WEI_ALERT_SKIP", false);

            if (askVendor) {
                String appName = null;
                Intent intent = new Intent();
                String vendorName = DeviceUtil.getBrand().toLowerCase();
                // Each brand maps to an explicit component (package plus activity) and its own
                // message resource. For the first brand, API 26 and later use a different activity
                // than older versions. vendorName is reused to hold the activity class name.
                if (vendorName.contains("huawei")) {
                    appName = "com.huawei.systemmanager";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vendorName = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";
                    } else {
                        vendorName = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
                    }

                    batteryMsgResId = R.string.hua_wei_alert_msg;
                } else if (vendorName.contains("xiaomi")) {
                    appName = "com.miui.powerkeeper";
                    vendorName = "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity";
                    batteryMsgResId = R.string.xiaomi_alert_msg;
                } else if (vendorName.contains("vivo")) {
                    appName = "com.iqoo.secure";
                    vendorName = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
                    batteryMsgResId = R.string.vivo_alert_msg;
                } else if (vendorName.contains("oppo")) {
                    appName = "com.coloros.oppoguardelf";
                    vendorName = "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity";
                    batteryMsgResId = R.string.oppo_alert_msg;
                } else if (vendorName.contains("samsung")) {
                    appName = "com.samsung.android.sm_cn";
                    vendorName = "com.samsung.android.sm.ui.ram.AutoRunActivity";
                    batteryMsgResId = R.string.samsung_alert_msg;
                }

                // appName stays null only when the second brand read matches none of the branches.
                // The intent then falls back to the general settings screen.
                if (appName != null) {
                    intent.setClassName(appName, vendorName);
                } else {
                    intent.setAction(Settings.ACTION_SETTINGS);
                }

                CheckBox cb = new CheckBox(this);
                cb.setText(R.string.battery_alert_dont_show_again);
                cb.setLeft(20);
                cb.setOnCheckedChangeListener(new HuaweiCheckListener(this));
                RelativeLayout layout = new RelativeLayout(this);
                layout.setPadding(50, 50, 0, 0);
                layout.addView(cb);

                // The message resource is formatted with the app name. The dialog can't be
                // cancelled, so it closes only through its single button, which hands the intent
                // to VendorSetListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.hua_wei_alert_title)
                        .setMessage(String.format(getString(batteryMsgResId), getString(R.string.app_name)))
                        .setView(layout)
                        .setPositiveButton(R.string.hua_wei_go_set, new VendorSetListener(this, intent))
                        .setCancelable(false);
                vendorAlertDialog = builder.show();
            }
        } else {
            // Defaults to true, so below API 23 (where there is no battery-optimization query) and
            // when the query throws, the prompt still appears unless KEY_BATTERY_SAVE_SKIP is set.
            boolean needSave = true;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                        needSave = false;
                    } else {
                        needSave = true;
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

            if (needSave) {
                boolean batterySkip =
                        userStore.prefs.getBoolean("KEY_BATTERY_SAVE_SKIP", false);
                if (!batterySkip) {
                    if (batterySaveDialog != null) {
                        batterySaveDialog.dismiss();
                        batterySaveDialog = null;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.battery_save_title);
                    builder.setMessage(R.string.battery_save_msg);

                    CheckBox cb = new CheckBox(this);
                    cb.setText(R.string.battery_save_dont_show_again);
                    cb.setLeft(20);
                    cb.setOnCheckedChangeListener(new BatterySaveCheckListener(this));

                    RelativeLayout layout = new RelativeLayout(this);
                    layout.setPadding(50, 50, 0, 0);
                    layout.addView(cb);

                    builder.setView(layout);
                    builder.setPositiveButton(R.string.battery_save_go, new BatterySaveGoListener(this));
                    builder.setCancelable(false);

                    batterySaveDialog = builder.show();
                }
            }
        }

        // The service is started before it is bound, so it keeps running after this activity
        // unbinds. INIT_SHOW_NOTIFY is set on the start intent only. The bind uses the application
        // context, the same context onDestroy unbinds with.
        Context appContext = this.getApplicationContext();
        Intent serviceIntent = new Intent(appContext, VpnStateService.class);
        serviceIntent.putExtra(VpnStateService.INIT_SHOW_NOTIFY, true);
        appContext.startService(serviceIntent);
        vpnServiceBound = appContext.bindService(new Intent(appContext, VpnStateService.class), vpnServiceConnection,
                Context.BIND_AUTO_CREATE);

        userStore.refreshState();
        // Records when the splash began, then posts the splash runnable 150 ms later. The static
        // getters expose splashStartTime and splashTime next to it.
        splashStartTime = Calendar.getInstance().getTimeInMillis();
        handler.postDelayed(splashRunnable, 150);

        // Created last. queryInAppPurchases null-checks it, so purchase queries made before this
        // point do nothing.
        billingHelper = new BillingHelper(this, purchaseListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Sets the menu flag from the selected location's flag name. The loop has no break, so if
        // several servers share the id, the last one wins. With no selection or no match, FlagUtil
        // gets an empty name.
        MenuItem flagItem = menu.findItem(R.id.menu_flag);
        if (flagItem != null) {
            String selectedId = getSelectedLocation();
            String flagName = "";
            if (selectedId != null) {
                for (ServerItem server : serverList) {
                    if (server.id.equals(selectedId)) {
                        flagName = server.flag;
                    }
                }
            }
            flagItem.setIcon(FlagUtil.getMenuFlag(flagName));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed and every dialog is dismissed, because a dialog still attached to
        // a destroyed activity leaks its window.
        if (topAdView != null) {
            topAdView.destroy();
        }
        if (nativeAdManager != null) {
            for (UnifiedNativeAdView view : nativeAdManager.adViews) {
                view.destroy();
            }
            nativeAdManager.adViews.clear();
        }

        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog = null;
        }

        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (smartRouteDialog != null) {
            smartRouteDialog.dismiss();
            smartRouteDialog = null;
        }

        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }

        if (vendorAlertDialog != null) {
            vendorAlertDialog.dismiss();
            vendorAlertDialog = null;
        }

        if (batterySaveDialog != null) {
            batterySaveDialog.dismiss();
            batterySaveDialog = null;
        }

        dismissProgress();

        super.onDestroy();

        // Unbind whenever onCreate bound, whether or not the connection has delivered a service.
        if (vpnServiceBound) {
            this.getApplicationContext().unbindService(vpnServiceConnection);
        }

        // Set after everything else, so calls made during teardown still see false.
        destroyed = true;
    }

    /**
     * Sets the action bar title to the app name. When checkNewVersion reports a newer server
     * version, the title is bold and drawn in the new-version indicator color instead.
     */
    public final void updateTitle() {
        boolean version = checkNewVersion();

        userStore.getUser();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            CharSequence title = null;

            if (!version) {
                title = getString(R.string.app_name);
            } else {
                actionBar.setTitle(getString(R.string.app_name));

                SpannableString ss = new SpannableString(getString(R.string.app_name));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        getResources().getColor(R.color.text_new_version_indicator));
                ss.setSpan(colorSpan, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                ss.setSpan(styleSpan, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                title = ss;
            }
            actionBar.setTitle(title);
        }
    }

    /**
     * Handles a null user like a signed-out one. onCreate calls this only after the header views
     * are bound.
     */
    public final void updateLoginHeader(UserVo user) {
        if (user != null && user.isSignedIn()) {
            loginHeaderWrapper.setVisibility(View.GONE);
            logoutHeaderWrapper.setVisibility(View.VISIBLE);

            String photoUrl = userStore.prefs.getString("KEY_USER_PHOTO", null);
            // The photo URL is the one handleSignInResult saved from the Google account.
            if (!TextUtils.isEmpty(photoUrl) && headerIcon != null) {
                b.b.a.c.c(this)
                        .a(this)
                        .a(photoUrl)
                        .a(headerIcon);
            }
            // Only types 0 (free) and 2 (trial) have their own branches. Every other value is
            // shown as full VIP with the remaining-time text.
            if (user.getVipType() == 0) {
                headerUsernameText.setText(user.getDisplayName());
                headerVipStatusText.setText(R.string.vip_status_free);
                headerVipTimeText.setVisibility(View.GONE);
            } else if (user.getVipType() == 2) {
                headerUsernameText.setText(user.getDisplayName());
                headerVipStatusText.setText(R.string.vip_status_vip_trial);
                headerVipTimeText.setVisibility(View.VISIBLE);
                headerVipTimeText.setText(user.getVipTimeText());
            } else {
                headerUsernameText.setText(user.getDisplayName());
                headerVipStatusText.setText(R.string.vip_status_vip);
                headerVipTimeText.setVisibility(View.VISIBLE);
                headerVipTimeText.setText(user.getVipTimeText());
            }
        } else {
            loginHeaderWrapper.setVisibility(View.VISIBLE);
            logoutHeaderWrapper.setVisibility(View.GONE);
        }
    }

    public final void checkForUpdate() {
        // Skips all work once updateChecked is true. Otherwise, when a newer version is known, any
        // earlier update dialog is dismissed first.
        if (updateChecked) {
            return;
        }

        boolean showNewVersion = checkNewVersion();

        if (showNewVersion) {
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog = null;
            }

            userStore.getVersionInfo();
        }
    }

    /**
     * Sends the user's stored credentials and sign-in credentials with the three values from
     * purchase's b(), c() and a(), as token, productId and orderId, to the payment endpoint.
     * GooglePaymentCallback receives the response along with purchase.
     */
    public static void sendGoogleSignInByPurchase(MainActivity activity, final n purchase) {
        UserVo user = activity.userStore.getUser();
        HttpRequest request = new HttpRequest();
        request.baseUrl = activity.userStore.getServerUrl();
        request.path = "/api/payment/applyGooglePayment.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        request.addParam("token", purchase.b());
        request.addParam("productId", purchase.c());
        request.addParam("orderId", purchase.a());
        HttpClient.send(request, new GooglePaymentCallback(activity, purchase));
    }

    /**
     * Free users get stored durations with defaults. A stored value of 0 or less falls back, so
     * KEY_SPLASH_TIME = -1 gives 3500 ms and KEY_CHECKING_TIME = 0 gives 2000 ms. Every non-free
     * type, trial included, gets a fixed 1500 ms splash and 10 ms checking.
     */
    public final void computeDelays(UserVo user) {
        if (user.getVipType() == 0) {
            splashTime = userStore.prefs.getInt("KEY_SPLASH_TIME", 3500);
            if (splashTime <= 0) {
                splashTime = 3500;
            }
        } else {
            splashTime = 1500;
        }

        if (user.getVipType() == 0) {
            checkingTime = userStore.prefs.getInt("KEY_CHECKING_TIME", 2000);
            if (checkingTime <= 0) {
                checkingTime = 2000;
            }
        } else {
            checkingTime = 10;
        }
    }

    /**
     * The selected id only decides whether to continue. The server shown is found by the saved
     * KEY_CURRENT_LOCATION_NAME. If that name is missing or matches no server, the country text
     * and flag keep their previous values.
     */
    public final void updateLocationView() {
        String selectedId = getSelectedLocation();
        if (selectedId != null) {
            ServerItem location = null;

            String selectedName = userStore.prefs.getString("KEY_CURRENT_LOCATION_NAME", null);
            for (ServerItem server : serverList) {
                if (server.name.equals(selectedName)) {
                    location = server;
                    break;
                }
            }
            if (location == null) {
                return;
            }

            countryText.setText(location.name);
            Drawable drawable = FlagUtil.getFlag(location.flag);
            flagImage.setImageDrawable(drawable);
        }
    }

    /**
     * Starts CharonVpnService with KEY_FAKE_MODE set on the intent, and nothing else.
     */
    public final void startFakeMode() {
        Intent intent = new Intent(this, CharonVpnService.class);
        intent.putExtra("KEY_FAKE_MODE", true);
        startService(intent);
    }

    /**
     * With KEY_FAKE_MODE set, the service is started with KEY_START_ONLY, the button shows
     * connecting, and FakeConnectRunnable runs 2500 ms later. Otherwise a stored user is required
     * and connectVpn does the real work.
     */
    public static void startConnection(MainActivity activity) {
        boolean fakeMode = activity.userStore.prefs.getBoolean("KEY_FAKE_MODE", false);
        if (fakeMode) {
            Intent intent = new Intent(activity, CharonVpnService.class);
            intent.putExtra("KEY_START_ONLY", true);
            activity.startService(intent);

            activity.showConnecting();
            activity.handler.postDelayed(new FakeConnectRunnable(activity), 2500);
        } else {
            UserVo user = activity.userStore.getUser();
            if (user == null) {
                return;
            }
            activity.connectVpn();
        }
    }

    /**
     * Shows the interstitial only when it has finished loading and the user is free. Storing the
     * time first lets onStart skip the checking restart for two minutes after the ad.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.loaded && userStore.getUser().getVipType() == 0) {
            interstitialShownTime = Calendar.getInstance().getTimeInMillis();
            interstitialAd.show();
        }
    }

    /**
     * An interstitial that is already loaded is shown before the disconnect request. Without a
     * bound service, only the ad step happens.
     */
    public static void disconnectVpn(MainActivity activity) {
        if (activity.interstitialAd.loaded) {
            activity.showInterstitialAd();
        }
        VpnStateService service = activity.vpnService;
        if (service != null) {
            service.disconnect();
        }
    }

    /**
     * Signed-in users go to ProductActivity under the recover-purchase code, and a successful
     * result reloads locations. Others start Google sign-in, where silent only picks which request
     * code the result comes back with.
     */
    public static void startVipTimerCheck(MainActivity activity, boolean silent) {
        UserVo user = activity.userStore.getUser();
        if (user.isSignedIn()) {
            Intent intent = new Intent(activity, ProductActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_RECOVER_PURCHASE);
        } else {
            activity.startGoogleSignIn(silent);
        }
    }

    /**
     * Shows a progress dialog, then sends localTransactionId as the purchaseList parameter. The
     * purchases list itself is not sent and goes only to RecoverPaymentCallback.
     */
    public static void submitRecoverPurchases(MainActivity activity, final List purchases, String localTransactionId) {
        activity.showProgress();

        UserVo user = activity.userStore.getUser();
        HttpRequest request = new HttpRequest();
        request.baseUrl = activity.userStore.getServerUrl();
        request.path = "/api/payment/applyRecoverPayment.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        request.addParam("purchaseList", localTransactionId);
        HttpClient.send(request, new RecoverPaymentCallback(activity, purchases));
    }

    /**
     * recover only chooses the request code. Either way the sign-in intent opens, and
     * onActivityResult passes the matching flag to handleSignInResult.
     */
    public static void startGoogleSignIn(MainActivity activity, boolean recover) {
        activity.showProgress();

        Intent signInIntent = activity.googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, recover ? REQUEST_CODE_RECOVER_GOOGLE_SIGN_IN :
                REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    /**
     * The listener is registered with the activity as its scope, so the Tasks API drops it when
     * the activity stops.
     */
    public static void googleSignOut(MainActivity activity) {
        activity.googleSignInClient.signOut()
                .addOnCompleteListener(activity, new GoogleSignOutListener(activity));
    }

    /**
     * Does nothing until billingHelper exists. When the client's a() returns false, the callback
     * is called at once with -1 and null. Otherwise the client's a is given an f built from the
     * client, the "inapp" string and the callback.
     */
    public static void queryInAppPurchases(MainActivity activity) {
        if (activity.billingHelper != null) {
            activity.showProgress();
            BillingHelper helper = activity.billingHelper;
            b.a.a.a.k client = helper.billingClient;
            InAppQueryCallback callback = new InAppQueryCallback(helper);
            if (!client.a()) {
                callback.a(-1, null);
            } else {
                client.a(new b.a.a.a.f(client, "inapp", callback));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the VIP timer loop while the activity is paused. onResume restarts it through
        // applyUserState for trial and VIP users.
        handler.removeCallbacks(vipTimerRunnable);
    }

    /**
     * Returns true only when the stored version info has a higher versionCode than the installed
     * package. Example: installed 40 and server 41 gives true, and 41 against 41 gives false. Each
     * call also sets the drawer's new-version flag and refreshes the drawer. Any exception, such
     * as a missing package record, leaves the result false.
     */
    public final boolean checkNewVersion() {
        boolean showNewVersion = false;

        try {
            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            VersionInfo versionInfo = userStore.getVersionInfo();

            if (versionInfo != null && versionInfo.versionCode > currentVersionCode) {
                showNewVersion = true;

                drawerAdapter.hasNewVersion = true;
                drawerAdapter.notifyDataSetChanged();
            } else {
                drawerAdapter.hasNewVersion = false;
                drawerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return showNewVersion;
    }

    /**
     * Returns early while an ad is loading or already loaded, so a ready ad is not thrown away.
     * Otherwise it creates a new manager every time, even for VIP users, so interstitialAd is
     * non-null after the first call. Only free users with KEY_FULL_AD set start a load.
     */
    public final void loadInterstitialAd() {
        if (interstitialAd != null && (interstitialAd.loading || interstitialAd.loaded)) {
            return;
        }

        final UserVo user = userStore.getUser();
        interstitialAd = new InterstitialAdManager(this);
        boolean ok = userStore.prefs.getBoolean("KEY_FULL_AD", true);
        if (ok && user.getVipType() == 0) {
            interstitialAd.load();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The up indicator is set once if it hasn't been, then the toggle is re-synced to the
        // drawer state after the configuration change.
        if (!drawerToggle.upIndicatorSet) {
            drawerToggle.setUpIndicator();
        }
        drawerToggle.syncState();
    }

    /**
     * Shows the action bar and drawer and cancels both pending runnables, so neither splash nor
     * checking fires after this point.
     */
    public static void finishChecking(MainActivity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.show();
        }

        activity.splashView.setVisibility(View.GONE);
        activity.drawerLayout.setVisibility(View.VISIBLE);

        activity.handler.removeCallbacks(activity.splashRunnable);
        activity.handler.removeCallbacks(activity.checkingRunnable);

        UserVo user = activity.userStore.getUser();
        // Only VIP type 1, or a user who already saw the continue step, goes straight to the
        // connect panel. Free (0) and trial (2) users get the continue button first. The flag set
        // here means their next call goes straight through.
        if (user.getVipType() == 1 || activity.checkingContinueShown) {
            activity.showConnectPanel();
        } else {
            activity.checkingView.setVisibility(View.GONE);
            activity.checkingContinueView.setVisibility(View.VISIBLE);
            activity.connectWrapper.setVisibility(View.GONE);
            activity.checkingContinueShown = true;

            activity.checkingContinueButton.setOnClickListener(new CheckingContinueListener(activity));
        }
    }

    /**
     * Hides the top ad slot as well as both checking views, so the banner is not visible while the
     * connect panel is shown.
     */
    public final void showConnectPanel() {
        topAdWrapper.setVisibility(View.GONE);
        checkingView.setVisibility(View.GONE);
        checkingContinueView.setVisibility(View.GONE);
        connectWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Can be reached from the splash or from onStart after two minutes away. It cancels a pending
     * splash, shows the checking view, and posts CheckingContinueAction and the checking runnable
     * 50 ms later. The start time is recorded just before that post.
     */
    public final void startChecking() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.show();
        }

        splashView.setVisibility(View.GONE);
        drawerLayout.setVisibility(View.VISIBLE);

        handler.removeCallbacks(splashRunnable);
        checkingView.setVisibility(View.VISIBLE);
        connectWrapper.setVisibility(View.GONE);

        handler.postDelayed(new CheckingContinueAction(this), 50);

        checkingStartTime = Calendar.getInstance().getTimeInMillis();
        handler.postDelayed(checkingRunnable, 50);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The location picker opens only when the service is bound and disabled. While connected
        // or in a transition, a toast asks the user to disconnect. With no bound service the tap
        // does nothing. The result comes back to onActivityResult, which rebuilds the menu so the
        // flag updates.
        int id = item.getItemId();
        if (id == R.id.menu_flag) {
            if (vpnService != null) {
                if (vpnService.getState() == VpnStateService.State.DISABLED) {
                    Intent intent = new Intent(this, LocationActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION);
                } else {
                    Toast.makeText(this, R.string.disconnect_first, Toast.LENGTH_SHORT).show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks membership through ServerItem.equals, using a probe that carries only the saved id.
     * When the saved id is not in the list, the first server's id is returned without being saved.
     * An empty list gives null, and connectVpn then asks the user to pick a location.
     */
    public final String getSelectedLocation() {
        String location = userStore.getCurrentLocation();
        ServerItem tempSelectServer = new ServerItem();
        tempSelectServer.id = location;
        if (serverList.contains(tempSelectServer)) {
            return location;
        }

        if (serverList.size() > 0) {
            location = serverList.get(0).id;

            return location;
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On later starts, being away more than 120000 ms since the last interstitial reloads the
        // ad and restarts checking. Example: if no interstitial was ever shown, the stored time is
        // 0, so every return to the foreground after the first launch runs the check.
        if (!firstStart) {
            if ((Calendar.getInstance().getTimeInMillis() - interstitialShownTime) > 120000) {
                // Two minutes later
                loadInterstitialAd();

                startChecking();
            }
        }

        // The listener is registered on every start and removed in onStop. updateVpnState runs
        // right after, so the screen shows state changes that happened while stopped.
        if (vpnService != null) {
            vpnService.registerListener(vpnStateListener);

            updateVpnState();
        }

        updateLocationView();

        firstStart = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // onStart registers the listener again.
        if (vpnService != null) {
            vpnService.unregisterListener(vpnStateListener);
        }
    }

    /**
     * Clears the button's click listener so taps during a connection attempt do nothing.
     * updateVpnState sets a listener again once the state settles.
     */
    public final void showConnecting() {
        statusText.setText(R.string.vpn_connecting);
        statusText.setTextColor(statusOffColor);
        connectButton.showConnecting();
        startConnectAnimation();
        connectButton.setOnClickListener(null);
    }

    public final void startConnectAnimation() {
        if (!connectAnimating) {
            connectAnimating = true;

            connectButton.startAnimation(connectAnimation);
        }
    }

    /**
     * Removes any pending copy before posting, so repeated calls from onResume or applyUserState
     * keep a single timer loop instead of stacking several.
     */
    public final void startVipTimer(long startTimestamp) {
        vpnStartTime = startTimestamp;
        connectTimeBase = ClockUtil.currentTime();

        handler.removeCallbacks(vipTimerRunnable);
        handler.post(vipTimerRunnable);
    }

    /**
     * Resets the guard flag along with clearing the animation, so the next connecting state can
     * start it again.
     */
    public final void stopConnectAnimation() {
        connectAnimating = false;
        connectButton.clearAnimation();
    }

    /**
     * Needs a bound service, because getState is called on vpnService without a check. The
     * smart-route label comes from the UserStore setting, not from the service.
     */
    public final void updateVpnState() {
        int smartRouteText;
        int smartRouteColor;
        boolean working;

        working = userStore.isSmartRouteEnabled();
        if (working) {
            smartRouteText = R.string.smart_route_on;
            smartRouteColor = getResources().getColor(R.color.main_smart_proxy_on);
        } else {
            smartRouteText = R.string.smart_route_off;
            smartRouteColor = getResources().getColor(R.color.main_smart_proxy_off);
        }
        smartRouteStatusText.setText(smartRouteText);
        smartRouteStatusText.setTextColor(smartRouteColor);


        VpnStateService.State currentState = vpnService.getState();
        VpnStateService.ErrorState errorState = vpnService.getErrorState();

        // DISABLED and CONNECTED attach the idle and connected click listeners. CONNECTING and
        // DISCONNECTING leave the button without a listener until a later update.
        switch (currentState) {
            case DISABLED:
                statusText.setText(R.string.vpn_idle);
                statusText.setTextColor(statusOffColor);
                stopConnectAnimation();
                connectButton.showIdle();
                connectButton.setOnClickListener(new IdleClickListener(this));
                break;

            case CONNECTING:
                showConnecting();
                break;

            case CONNECTED:
                vpnService.isUsingSmartRoute();
                statusText.setText(R.string.vpn_connected);
                statusText.setTextColor(statusOnColor);
                stopConnectAnimation();
                connectButton.showConnected();
                connectButton.setOnClickListener(new ConnectedClickListener(this));
                break;

            case DISCONNECTING:
                statusText.setText(R.string.vpn_disconnecting);
                statusText.setTextColor(statusOffColor);
                connectButton.showDisconnecting();
                startConnectAnimation();
                connectButton.setOnClickListener(null);
                break;

            default:
                break;
        }

        // Any error overrides the state display from the switch above. It requests a disconnect
        // and shows the error button with ErrorClickListener, whatever state was drawn.
        if (errorState != VpnStateService.ErrorState.NO_ERROR) {
            if (vpnService != null) {
                vpnService.disconnect();
            }

            // An error occurred connecting to the server
            statusText.setText(R.string.vpn_error);
            statusText.setTextColor(statusOffColor);
            stopConnectAnimation();
            connectButton.showError();
            connectButton.setOnClickListener(new ErrorClickListener(this));

            // VIP_EXPIRED and PURCHASE_REQUIRED clear the service's error state, so the next
            // update shows the real state again. GENERIC_ERROR is not cleared here.
            if (errorState == VpnStateService.ErrorState.VIP_EXPIRED) {
                if (vpnService != null) {
                    vpnService.clearErrorState();
                }
            } else if (errorState == VpnStateService.ErrorState.PURCHASE_REQUIRED) {
                if (vpnService != null) {
                    vpnService.clearErrorState();
                }

                // Opens the purchase dialog only when none is showing, so repeated updates with
                // this error don't stack dialogs.
                if (purchaseDialog == null || !purchaseDialog.isShowing()) {
                    if (purchaseDialog != null) {
                        purchaseDialog.dismiss();
                        purchaseDialog = null;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.buy).setMessage(R.string.vip_timer_free);
                    builder.setPositiveButton(R.string.buy_action, new PurchaseClickListener(this));
                    builder.setNegativeButton(R.string.cancel, new PurchaseCancelListener(this));
                    purchaseDialog = builder.show();
                }
            } else if (errorState == VpnStateService.ErrorState.GENERIC_ERROR) {
                // Only a stored last error containing the TUN build failure text adds a long
                // toast. Any other generic error just shows the error button.
                String lastError = ClientInfoUtil.getLastError(this);
                if (lastError != null) {
                    if (lastError.contains("failed to build TUN device")) {
                        Toast.makeText(this, R.string.tun_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The dialog can't be cancelled, so it closes only through its rate or cancel button. The
     * field keeps the dialog so onDestroy can dismiss it.
     */
    public final void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_title).setMessage(R.string.rate_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.menu_rate, new RatePositiveListener(this));
        builder.setNegativeButton(R.string.cancel, new RateNegativeListener(this));

        rateDialog = builder.show();
    }

    /**
     * The share text is read from resources here and passed to SharePositiveListener. Like the
     * rate dialog, it closes only through its buttons.
     */
    public final void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_to_friend).setMessage(R.string.share_msg);
        builder.setCancelable(false);

        final String shareText = getString(R.string.share_content);
        builder.setPositiveButton(R.string.menu_share, new SharePositiveListener(this, shareText));
        builder.setNegativeButton(R.string.cancel, new ShareNegativeListener(this));

        shareDialog = builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VPN) {
            // After the user approves the consent screen, connectVpn runs again. This time
            // VpnService.prepare returns null, and the connection proceeds.
            if (resultCode == RESULT_OK) {
                // VPN preparation is confirmed by user
                connectVpn();
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_PWD) {
            updateTitle();
        } else if (requestCode == REQUEST_CODE_PURCHASE) {
            // A purchase result refreshes the title and reloads locations with the loading panel,
            // whatever the result code.
            updateTitle();
            loadLocations(true);
        } else if (requestCode == REQUEST_CODE_COMPUTE_IP) {
            Toast.makeText(this, R.string.smart_return_msg, Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_CODE_RECOVER_PURCHASE) {
            if (resultCode == RESULT_OK) {
                loadLocations(true);
            }
        } else if (requestCode == REQUEST_CODE_RESTART) {
            // On success the activity launches a fresh MainActivity with CLEAR_TOP and finishes
            // this one, which reruns the whole onCreate sequence.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_MODIFY_EMAIL) {
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            invalidateOptionsMenu();
        } else if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, false);
        } else if (requestCode == REQUEST_CODE_RECOVER_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, true);
        }
    }

    /**
     * The progress dialog from the sign-in launch is dismissed first, on every path. getResult
     * throws ApiException on failure, which shows a toast and redraws the header from the stored
     * user. The photo URL is saved for updateLoginHeader.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean isRecoverRequest) {
        try {
            dismissProgress();
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null){
                sendGoogleSignIn(account, isRecoverRequest);

                if (account.getPhotoUrl() != null) {
                    SharedPreferences.Editor editor = userStore.prefs.edit();
                    editor.putString("KEY_USER_PHOTO", account.getPhotoUrl().toString());
                    editor.commit();
                }
            } else {
                updateLoginHeader(userStore.getUser());
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Toast.makeText(this, R.string.google_sign_in_fail, Toast.LENGTH_LONG).show();

            updateLoginHeader(userStore.getUser());
        }
    }

    /**
     * Does nothing without a stored user. Otherwise it shows progress and sends the stored
     * credentials with the account's ID token and client info. GoogleLoginCallback gets the
     * recover flag, so a recovery sign-in can be told apart from a plain one.
     */
    public final void sendGoogleSignIn(GoogleSignInAccount account, boolean isRecoverRequest) {
        UserVo user = userStore.getUser();
        if (user == null) {
            return;
        }

        showProgress();
        HttpRequest request = new HttpRequest();
        request.baseUrl = userStore.getServerUrl();
        request.path = "/api/googleSignIn.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("idToken", account.getIdToken());
        request.addParam("platform", "a");
        request.addParam("channel", ClientInfoUtil.getChannel(this));
        request.addParam("alias", ClientInfoUtil.getAlias(this));
        request.addParam("appVersionCode", String.valueOf(DeviceUtil.getVersionCode(this)));
        HttpClient.send(request, new GoogleLoginCallback(this, isRecoverRequest));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a second press reaches the default handling.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the user state on every resume, which refreshes the VIP labels and restarts
        // the timer that onPause stopped.
        applyUserState(userStore.getUser());
    }

    /**
     * Bails out without a stored user. applyUserState touches the main views, so this must run
     * after onCreate has bound them.
     */
    public final void loadLocations(boolean initial) {
        UserVo user = UserStore.getInstance(this).getUser();
        if (user == null) {
            return;
        }

        applyUserState(user);

        if (initial) {
            loadingWrapper.setVisibility(View.VISIBLE);
            retryWrapper.setVisibility(View.GONE);
            mainWrapper.setVisibility(View.GONE);
        } else {
            loadingWrapper.setVisibility(View.GONE);
            retryWrapper.setVisibility(View.GONE);
            mainWrapper.setVisibility(View.VISIBLE);
        }

        user = userStore.getUser();
        if (user == null) {
            return;
        }

        // Sends credentials, login type, client info, a signature and local geo data.
        // LocationLoadCallback gets initial and is expected to switch panels through
        // showMainWrapper or showRetryWrapper.
        HttpRequest request = new HttpRequest();
        request.baseUrl = userStore.getServerUrl();
        request.path = "/api/location.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        request.addParam("loginType", "" + user.getLoginType());
        request.addParam("platform", "a");
        request.addParam("channel", ClientInfoUtil.getChannel(this));
        request.addParam("alias", ClientInfoUtil.getAlias(this));
        request.addParam("appVersionCode", String.valueOf(DeviceUtil.getVersionCode(this)));
        request.addParam("sign", ClientInfoUtil.getSign(this));
        request.addParam("localGeo", ClientInfoUtil.getLocalGeo(this));
        HttpClient.send(request, new LocationLoadCallback(this, initial));
    }

    /**
     * Rebuilds the list in the order of servers. An entry equal to an existing one keeps the
     * existing object but takes all five fields from the new one. Entries missing from servers are
     * dropped. Example: existing [A, B] and incoming [B', C] give [B with B's fields replaced by
     * B', C]. The result is saved back to the store.
     */
    public final void mergeServerList(final List<ServerItem> servers) {
        final List<ServerItem> sharedServers = serverList;
        List<ServerItem> partialServers = new ArrayList<ServerItem>();

        for (ServerItem server : servers) {
            ServerItem existServer = null;
            int existIndex = sharedServers.indexOf(server);
            if (existIndex != -1) {
                existServer = sharedServers.get(existIndex);
            }
            if (existServer != null) {
                existServer.id = server.id;
                existServer.flag = server.flag;
                existServer.name = server.name;
                existServer.detail = server.detail;
                existServer.extra = server.extra;
                partialServers.add(existServer);
            } else {
                partialServers.add(server);
            }
        }
        sharedServers.clear();
        sharedServers.addAll(partialServers);

        userStore.saveLocations(sharedServers);
    }

    /**
     * Recomputes the splash and checking delays and the drawer header, so a change of VIP type
     * affects the next splash and checking. Free users get the free labels and no timer. Trial and
     * other VIP types start the timer from the user's VIP time.
     */
    public final void applyUserState(final UserVo user) {
        computeDelays(user);

        updateLoginHeader(user);

        if (user.getVipType() == 0) {
            vipStatusText.setText(R.string.vip_status_free);
            vipTimerText.setText(R.string.vip_timer_free);
            handler.removeCallbacks(vipTimerRunnable);
        } else if (user.getVipType() == 2) {
            vipStatusText.setText(R.string.vip_status_vip_trial);

            long startTimestamp = user.getVipTime();
            startVipTimer(startTimestamp);
        } else {
            vipStatusText.setText(R.string.vip_status_vip);

            long startTimestamp = user.getVipTime();
            startVipTimer(startTimestamp);
        }
    }

    /**
     * Safe to call when no dialog was ever created. It only dismisses one that is showing.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any showing dialog is closed first, so at most one progress dialog exists. The new one is
     * indeterminate and not cancelable, so only dismissProgress closes it.
     */
    public final void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (destroyed) {
            return;
        }

        progressDialog = ProgressDialog.show(this,
                getString(R.string.loading), getString(R.string.loading), true, false);
    }

    /**
     * The chosen location is stored in selectedLocation and passed to ConnectRunnable. Without any
     * location, the user gets a toast and nothing starts.
     */
    public final void connectVpn() {
        selectedLocation = getSelectedLocation();
        if (selectedLocation == null) {
            Toast.makeText(this, R.string.select_location_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // Any exception from prepare is treated as the device lacking VPN support, and the user
        // gets a long toast.
        Intent vpnPrepareIntent = null;
        try {
            vpnPrepareIntent = VpnService.prepare(this);
        } catch (Exception err) {
            Toast.makeText(this, R.string.error_vpn_support,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // A non-null intent means the user must still consent. The result returns under
        // REQUEST_CODE_VPN, and a launch failure is swallowed. With consent already given, a
        // loaded interstitial is shown, the button goes to connecting, and the connect work is
        // posted to the handler.
        if (vpnPrepareIntent != null) {
            try {
                startActivityForResult(vpnPrepareIntent, REQUEST_CODE_VPN);
            } catch (Exception e) {

            }
        } else  {
            // Already prepared
            if (this.interstitialAd.loaded) {
                showInterstitialAd();
            }

            showConnecting();
            handler.post(new ConnectRunnable(this, selectedLocation));
        }
    }

    /**
     * Tries the store app's market URI first, then the web page for the same package. The user
     * sees a toast only if neither intent has a handler.
     */
    public final void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch(ActivityNotFoundException err) {
            err.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException err2) {
                Toast.makeText(getApplicationContext(), R.string.can_not_launch_market, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is caught. It shows the same "can't launch" toast as
     * openMarket.
     */
    public final void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException err2) {
            Toast.makeText(getApplicationContext(), R.string.can_not_launch_market, Toast.LENGTH_SHORT).show();
        }
    }

    public final void handleAction(int action) {}

    @Override
    public void onShareSelected() {
        showShareDialog();
    }

    @Override
    public void onRateSelected() {
        showRateDialog();
    }

    /**
     * Same as the static startGoogleSignIn. The flag selects the recover request code, and the
     * sign-in intent opens either way.
     */
    public final void startGoogleSignIn(boolean silent) {
        showProgress();

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, silent ? REQUEST_CODE_RECOVER_GOOGLE_SIGN_IN :
                REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    public final Activity getActivity() {
        return this;
    }

    /**
     * NEW_TASK is added to the caller's intent. Any failure to start it, such as a vendor activity
     * absent on the device, becomes a long toast.
     */
    public final void startSettingsIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.battery_save_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * From here on, static helpers take the activity as an argument and forward to its instance
     * methods or return its fields, giving outside classes access to the activity's state.
     */
    public static void showMainWrapper(MainActivity activity) {
        activity.loadingWrapper.setVisibility(View.GONE);
        activity.retryWrapper.setVisibility(View.GONE);
        activity.mainWrapper.setVisibility(View.VISIBLE);
    }

    public static void showRetryWrapper(MainActivity activity) {
        activity.loadingWrapper.setVisibility(View.GONE);
        activity.retryWrapper.setVisibility(View.VISIBLE);
        activity.mainWrapper.setVisibility(View.GONE);
    }

    public static void updateTitle(MainActivity activity) {
        activity.updateTitle();
    }

    public static void checkForUpdate(MainActivity activity) {
        activity.checkForUpdate();
    }

    public static TextView getNoticeText(MainActivity activity) {
        return activity.noticeText;
    }

    public static View getNoticeWrapper(MainActivity activity) {
        return activity.noticeWrapper;
    }

    public static void startFakeMode(MainActivity activity) {
        activity.startFakeMode();
    }

    public static void openMarket(MainActivity activity) {
        activity.openMarket();
    }

    public static AlertDialog getVendorAlertDialog(MainActivity activity) {
        return activity.vendorAlertDialog;
    }

    public static UserStore getUserStore(MainActivity activity) {
        return activity.userStore;
    }

    public static BillingHelper getBillingHelper(MainActivity activity) {
        return activity.billingHelper;
    }

    public static void dismissProgress(MainActivity activity) {
        activity.dismissProgress();
    }

    public static VpnStateService getVpnService(MainActivity activity) {
        return activity.vpnService;
    }

    /**
     * Stores the bound service and returns the same reference. The menu handler, onStart, onStop
     * and disconnectVpn read it from this field.
     */
    public static VpnStateService setVpnService(MainActivity activity, VpnStateService service) {
        activity.vpnService = service;
        return service;
    }

    public static void handleAction(MainActivity activity, int action) {
        activity.handleAction(action);
    }

    public static void startSettingsIntent(MainActivity activity, Intent intent) {
        activity.startSettingsIntent(intent);
    }

    public static void updateLoginHeader(MainActivity activity, UserVo user) {
        activity.updateLoginHeader(user);
    }

    public static void openUrl(MainActivity activity, String url) {
        activity.openUrl(url);
    }

    public static void mergeServerList(MainActivity activity, List<ServerItem> servers) {
        activity.mergeServerList(servers);
    }

    public static void loadLocations(MainActivity activity, boolean initial) {
        activity.loadLocations(initial);
    }

    public static VpnStateService.VpnStateListener getVpnStateListener(MainActivity activity) {
        return activity.vpnStateListener;
    }

    public static InterstitialAdManager getInterstitialAd(MainActivity activity) {
        return activity.interstitialAd;
    }

    public static void showInterstitialAd(MainActivity activity) {
        activity.showInterstitialAd();
    }

    public static void startChecking(MainActivity activity) {
        activity.startChecking();
    }

    public static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    public static void updateVpnState(MainActivity activity) {
        activity.updateVpnState();
    }

    public static long getSplashStartTime(MainActivity activity) {
        return activity.splashStartTime;
    }

    public static int getSplashTime(MainActivity activity) {
        return activity.splashTime;
    }

    public static Runnable getSplashRunnable(MainActivity activity) {
        return activity.splashRunnable;
    }

    public static void loadInterstitialAd(MainActivity activity) {
        activity.loadInterstitialAd();
    }

    public static long getCheckingStartTime(MainActivity activity) {
        return activity.checkingStartTime;
    }

    public static int getCheckingTime(MainActivity activity) {
        return activity.checkingTime;
    }

    public static Runnable getCheckingRunnable(MainActivity activity) {
        return activity.checkingRunnable;
    }

    public static void showConnectPanel(MainActivity activity) {
        activity.showConnectPanel();
    }

    public static AlertDialog getBatterySaveDialog(MainActivity activity) {
        return activity.batterySaveDialog;
    }

    /**
     * Calls the instance getActivity only for form, and returns the same activity that was passed
     * in.
     */
    public static Activity getActivity(MainActivity activity) {
        activity.getActivity();
        return activity;
    }

    public static DrawerAdapter getDrawerAdapter(MainActivity activity) {
        return activity.drawerAdapter;
    }

    public static long getVpnStartTime(MainActivity activity) {
        return activity.vpnStartTime;
    }

    public static long getConnectTimeBase(MainActivity activity) {
        return activity.connectTimeBase;
    }

    public static TextView getVipTimerText(MainActivity activity) {
        return activity.vipTimerText;
    }

    public static List<ServerItem> getServerList(MainActivity activity) {
        return activity.serverList;
    }

    public static void updateLocationView(MainActivity activity) {
        activity.updateLocationView();
    }

}
