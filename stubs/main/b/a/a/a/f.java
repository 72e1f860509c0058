package b.a.a.a;

import java.util.ArrayList;

/** Stand-in for the billing library's owned-purchases query: answers on the listener's thread. */
public class f implements Runnable {
    private final k client;
    private final String type;
    private final p listener;

    public f(k client, String type, p listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.deliver(listener, 0, "inapp".equals(type) ? new ArrayList<n>(k.owned) : new ArrayList<n>());
    }
}
