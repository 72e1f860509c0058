package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

import java.util.List;

/** The recover path's reply, handled as a payment's. */
public class RecoverPaymentCallback extends GooglePaymentCallback {
    public RecoverPaymentCallback(MainActivity activity, List purchases) {
        // The purchase list is dropped; the handling is the payment reply's.
        super(activity, null);
    }
}
