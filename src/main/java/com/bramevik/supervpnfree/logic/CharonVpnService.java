/*
 * A service that VpnStateService starts with intents asking it to connect, disconnect or switch to
 * fake mode. It binds to VpnStateService on creation. Because the bind completes later, it queues
 * intents until the binder arrives and then handles them in order. connect replaces any running
 * tunnel with a new TUN device and starts the IKE engine on its descriptor. It then reports
 * CONNECTED, or records an error and reports DISABLED.
 */
package com.bramevik.supervpnfree.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import b.c.a.d.UserStore;

import charon.IkeEngine;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The VPN service: builds the TUN device and hands it, with the gateway and the credentials, to
 * the IKE engine, telling VpnStateService of each state. In fake mode it makes no tunnel.
 */
public class CharonVpnService extends VpnService {
    public static final String KEY_FAKE_MODE = "KEY_FAKE_MODE";
    public static final String KEY_START_ONLY = "KEY_START_ONLY";
    public static final String KEY_GATEWAY = "KEY_GATEWAY";
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String ACTION_DISCONNECT = "free.vpn.hot.master330.DISCONNECT";

    /**
     * Null until the bind completes, and null again after the state service goes away; handle and
     * connect rely on it being set.
     */
    private VpnStateService stateService;
    private final List<Intent> pending = new ArrayList<Intent>();
    private boolean fakeMode;
    private ParcelFileDescriptor tun;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            stateService = ((VpnStateService.LocalBinder) binder).getService();
            // Replays the intents that arrived before the bind, in the order they came.
            for (Intent intent : pending) {
                handle(intent);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stateService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (stateService == null) {
                pending.add(intent);
            } else {
                handle(intent);
            }
        }
        // If the process is killed, the service is not recreated, so a dropped tunnel stays down
        // until a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeTun();
        unbindService(connection);
        super.onDestroy();
    }

    private void handle(Intent intent) {
        // Fake mode is checked first and, once set, lasts for this service's life. Later connect
        // requests are ignored, but disconnect still runs.
        if (intent.getBooleanExtra(KEY_FAKE_MODE, false)) {
            fakeMode = true;
        } else if (ACTION_DISCONNECT.equals(intent.getAction())) {
            closeTun();
            stateService.setState(VpnStateService.State.DISABLED);
        } else if (!fakeMode && !intent.getBooleanExtra(KEY_START_ONLY, false)) {
            connect(intent.getStringExtra(KEY_GATEWAY), intent.getStringExtra(KEY_USERNAME),
                    intent.getStringExtra(KEY_PASSWORD));
        }
    }

    private void connect(String gateway, String username, String password) {
        // Closing first stops the engine and any old tunnel before the new one is built, so two
        // never run at once.
        closeTun();
        // Cleared so that ClientInfoUtil.getLastError reads null after a connection that goes
        // through.
        UserStore.getInstance(this).prefs.edit().remove("KEY_LAST_ERROR").commit();
        try {
            Builder builder = new Builder().setSession(gateway)
                    .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addDnsServer(InetAddress.getByName("8.8.8.8"));
            tun = builder.establish();
        } catch (Exception e) {
            tun = null;
        }
        // A failed build and an engine that does not start both take this path and record the same
        // text.
        if (tun == null || !IkeEngine.start(tun.getFd(), gateway, username, password)) {
            UserStore.getInstance(this).prefs.edit().putString("KEY_LAST_ERROR", "failed to build TUN device").commit();
            stateService.setError(VpnStateService.ErrorState.GENERIC_ERROR);
            stateService.setState(VpnStateService.State.DISABLED);
            return;
        }
        stateService.setState(VpnStateService.State.CONNECTED);
    }

    private void closeTun() {
        // The engine is stopped even when no tunnel is open.
        IkeEngine.stop();
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tun = null;
        }
    }
}
