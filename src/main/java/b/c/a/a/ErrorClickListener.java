package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The error button: clears the error and goes back to idle. */
public class ErrorClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public ErrorClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clear first, so the redraw below reads the state without the error.
        MainActivity.getVpnService(activity).clearErrorState();
        MainActivity.updateVpnState(activity);
    }
}
