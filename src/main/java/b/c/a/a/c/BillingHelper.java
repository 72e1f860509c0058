/*
 * Holds a billing client built with this helper and passes product ids to it when buying. Its a
 * method shows an "unpaid" toast on a nonzero code or a null list, and otherwise hands each
 * purchase, in list order, to the callback.
 */
package b.c.a.a.c;

import android.app.Activity;
import android.widget.Toast;

import b.a.a.a.k;
import b.a.a.a.n;
import b.a.a.a.p;

import free.vpn.hot.master330.R;

import java.util.List;

/** Connects to billing and buys; each new purchase goes to the callback, an unpaid one is said. */
public class BillingHelper implements p {
    public final k billingClient;
    public final Activity activity;
    private final PurchaseCallback callback;

    public BillingHelper(Activity activity, PurchaseCallback callback) {
        this.activity = activity;
        this.callback = callback;
        billingClient = new k(this);
        billingClient.b();
    }

    public void buy(String productId) {
        billingClient.a(productId);
    }

    @Override
    public void a(int code, List<n> purchases) {
        // Code 0 with an empty, non-null list is neither case: it shows no toast and makes no
        // callback.
        if (code != 0 || purchases == null) {
            Toast.makeText(activity, R.string.purchase_unpaid, Toast.LENGTH_LONG).show();
            return;
        }
        for (n purchase : purchases) {
            callback.onPurchase(purchase);
        }
    }
}
