/*
 * Buys the first id in the product_ids array resource when the purchase-required dialog's buy
 * button is pressed, so the order of ids in that array decides which product this button buys.
 */
package b.c.a.a;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

/** Buy, in the purchase-required dialog: buys the first VIP product. */
public class PurchaseClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public PurchaseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getBillingHelper(activity).buy(activity.getResources().getStringArray(R.array.product_ids)[0]);
    }
}
