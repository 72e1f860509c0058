package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The smart-route dialog's cancel: closes it. */
public class SmartRouteCancelListener extends DialogCloseListener {
    /**
     * The activity is not kept; clicking only dismisses the dialog.
     */
    public SmartRouteCancelListener(MainActivity activity) {
    }
}
