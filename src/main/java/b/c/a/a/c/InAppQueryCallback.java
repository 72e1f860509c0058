package b.c.a.a.c;

import android.widget.Toast;

import b.a.a.a.n;
import b.a.a.a.p;

import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

import java.util.List;

/** The owned purchases: sent to the recover path by their order ids; none is said. */
public class InAppQueryCallback implements p {
    private final BillingHelper helper;

    public InAppQueryCallback(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void a(int code, List<n> purchases) {
        // The cast assumes the helper was built with a MainActivity.
        MainActivity activity = (MainActivity) helper.activity;
        // An empty list counts as nothing to recover, unlike BillingHelper, which lets an empty
        // list through.
        if (code != 0 || purchases == null || purchases.isEmpty()) {
            MainActivity.dismissProgress(activity);
            Toast.makeText(activity, R.string.recover_none, Toast.LENGTH_LONG).show();
            return;
        }
        MainActivity.submitRecoverPurchases(activity, purchases, orderIds(purchases));
    }

    /** The purchases' order ids, joined by commas, as the recover path takes them. */
    public static String orderIds(List<n> purchases) {
        StringBuilder ids = new StringBuilder();
        for (n purchase : purchases) {
            // A comma only goes between ids: three purchases give "x,y,z", and one gives its id
            // alone.
            ids.append(ids.length() > 0 ? "," : "").append(purchase.a());
        }
        return ids.toString();
    }
}
