package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The purchase dialog's cancel: closes it. */
public class PurchaseCancelListener extends DialogCloseListener {
    /**
     * The activity is not kept; the inherited onClick only dismisses.
     */
    public PurchaseCancelListener(MainActivity activity) {
    }
}
