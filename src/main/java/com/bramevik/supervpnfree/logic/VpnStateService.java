/*
 * Holds the current VPN state and error for bound screens and drives CharonVpnService through
 * start intents. connect sets CONNECTING and sends the gateway and credentials; disconnect sets
 * DISCONNECTING and sends the disconnect action. CharonVpnService reports back through setState
 * and setError. Each of these redraws the notification on the caller's thread before the listeners
 * run from the handler. The notification appears only after a start intent that carries
 * INIT_SHOW_NOTIFY.
 */
package com.bramevik.supervpnfree.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import free.vpn.hot.master330.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the VPN's state for the screens, which bind to it, and has CharonVpnService make and
 * close the tunnel. Listeners are told of each change on the main thread.
 */
public class VpnStateService extends Service {
    public static final String INIT_SHOW_NOTIFY = "INIT_SHOW_NOTIFY";
    private static final int NOTIFY_ID = 1;

    /**
     * The order matters: notifyState picks a text by ordinal, so DISABLED shows vpn_idle,
     * CONNECTING shows vpn_connecting, and so on.
     */
    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    public enum ErrorState { NO_ERROR, VIP_EXPIRED, PURCHASE_REQUIRED, GENERIC_ERROR }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new ArrayList<VpnStateListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    private boolean smartRoute;
    private boolean showNotify;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(INIT_SHOW_NOTIFY, false)) {
            showNotify = true;
            notifyState();
        }
        // Sticky, so the system recreates the service after killing it. The redelivered intent may
        // be null, which the check above allows.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        // Registering the same listener twice keeps one entry, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /** Clears the error without telling the listeners. */
    public void clearErrorState() {
        errorState = ErrorState.NO_ERROR;
    }

    public boolean isUsingSmartRoute() {
        return smartRoute;
    }

    /** Has CharonVpnService connect to the gateway with the user's credentials. */
    public void connect(String gateway, String username, String password, boolean smartRoute) {
        this.smartRoute = smartRoute;
        // A new attempt starts with no error, so listeners told of CONNECTING do not still see the
        // last failure.
        errorState = ErrorState.NO_ERROR;
        setState(State.CONNECTING);
        startService(new Intent(this, CharonVpnService.class)
                .putExtra(CharonVpnService.KEY_GATEWAY, gateway)
                .putExtra(CharonVpnService.KEY_USERNAME, username)
                .putExtra(CharonVpnService.KEY_PASSWORD, password));
    }

    /** Has CharonVpnService close the tunnel; nothing to do while disabled. */
    public void disconnect() {
        // Only DISABLED is skipped; a call made while already DISCONNECTING sends the action
        // again.
        if (state != State.DISABLED) {
            setState(State.DISCONNECTING);
            startService(new Intent(this, CharonVpnService.class).setAction(CharonVpnService.ACTION_DISCONNECT));
        }
    }

    public void setState(State state) {
        // The state is stored before notifying, so listeners that read getState see the new value.
        this.state = state;
        notifyListeners();
    }

    public void setError(ErrorState errorState) {
        this.errorState = errorState;
        notifyListeners();
    }

    private void notifyListeners() {
        notifyState();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loops over a copy so a listener may register or unregister from inside
                // stateChanged without breaking the loop.
                for (VpnStateListener listener : new ArrayList<VpnStateListener>(listeners)) {
                    listener.stateChanged();
                }
            }
        });
    }

    /** The ongoing notification shows the state, once a start asked for it. */
    private void notifyState() {
        if (!showNotify) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("vpn_state",
                getString(R.string.notify_title), NotificationManager.IMPORTANCE_LOW));
        // Indexed by state.ordinal(), so the array must stay in the enum's order. Any error other
        // than NO_ERROR shows vpn_error, whatever the state.
        int[] texts = {R.string.vpn_idle, R.string.vpn_connecting, R.string.vpn_connected, R.string.vpn_disconnecting};
        manager.notify(NOTIFY_ID, new Notification.Builder(this, "vpn_state")
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(errorState == ErrorState.NO_ERROR ? texts[state.ordinal()] : R.string.vpn_error))
                .setOngoing(true)
                .build());
    }
}
