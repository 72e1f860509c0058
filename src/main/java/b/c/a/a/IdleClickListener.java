/*
 * Handles a tap on the connect button shown while idle by handing it to
 * MainActivity.startConnection; it holds only the activity.
 */
package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The idle connect button: connects. */
public class IdleClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public IdleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startConnection(activity);
    }
}
