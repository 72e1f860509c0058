package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The rate dialog's cancel: closes it. */
public class RateNegativeListener extends DialogCloseListener {
    /**
     * The activity is not kept; clicking only dismisses the dialog.
     */
    public RateNegativeListener(MainActivity activity) {
    }
}
