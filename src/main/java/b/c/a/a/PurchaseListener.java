/*
 * Forwards each purchase to MainActivity.sendGoogleSignInByPurchase; BillingHelper calls
 * onPurchase once for each purchase in a successful reply.
 */
package b.c.a.a;

import b.a.a.a.n;
import b.c.a.a.c.PurchaseCallback;

import com.bramevik.supervpnfree.activity.MainActivity;

/** Reports each new purchase to the server. */
public class PurchaseListener implements PurchaseCallback {
    private final MainActivity activity;

    public PurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchase(n purchase) {
        MainActivity.sendGoogleSignInByPurchase(activity, purchase);
    }
}
