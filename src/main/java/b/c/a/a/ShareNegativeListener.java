package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The share dialog's cancel: closes it. */
public class ShareNegativeListener extends DialogCloseListener {
    /**
     * The activity is not kept; clicking only dismisses the dialog.
     */
    public ShareNegativeListener(MainActivity activity) {
    }
}
