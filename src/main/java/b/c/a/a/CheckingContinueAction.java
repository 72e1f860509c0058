package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** Clears the continue panel, so that a checking pass starts clean. */
public class CheckingContinueAction implements Runnable {
    private final MainActivity activity;

    public CheckingContinueAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // GONE, not INVISIBLE, so the hidden panel takes no room in the layout.
        activity.checkingContinueView.setVisibility(View.GONE);
    }
}
