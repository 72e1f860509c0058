/*
 * When the purchase button is tapped, opens ProductActivity for a result with request code 105;
 * any handling of that result must match the same code.
 */
package b.c.a.a;

import android.content.Intent;
import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.activity.ProductActivity;

/** The purchase button: the VIP products. */
public class PurchaseButtonListener implements View.OnClickListener {
    private final MainActivity activity;

    public PurchaseButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, ProductActivity.class), 105);
    }
}
