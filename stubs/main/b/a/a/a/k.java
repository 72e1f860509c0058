package b.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the billing library's client. There is no store here: it answers unpaid, so a
 * purchase attempt ends unbought and nothing is owned. Only a test's own call to
 * completeForTest adds a purchase.
 */
public class k {
    public static final int USER_CANCELED = 1;

    /** Purchases owned on this device. */
    static final List<n> owned = Collections.synchronizedList(new ArrayList<n>());

    private final p listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public k(p listener) {
        this.listener = listener;
    }

    /** Connects to the store. */
    public void b() {
        ready = true;
    }

    /** Whether the client is connected. */
    public boolean a() {
        return ready;
    }

    /** Runs a query off the main thread. */
    public void a(Runnable query) {
        new Thread(query).start();
    }

    /** Starts the purchase flow for a product: unpaid here, so it ends unbought. */
    public void a(String productId) {
        deliver(listener, USER_CANCELED, null);
    }

    /** A test's own call: the purchase completes and is owned from now on. */
    public void completeForTest(n purchase) {
        owned.add(purchase);
        deliver(listener, 0, Collections.singletonList(purchase));
    }

    /** Tells a listener on the main thread. */
    void deliver(final p to, final int code, final List<n> purchases) {
        main.post(new Runnable() {
            @Override
            public void run() {
                to.a(code, purchases);
            }
        });
    }
}
