/*
 * Hands a tap on the drawer's sign-out link to MainActivity.googleSignOut and keeps no state of
 * its own.
 */
package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The drawer's sign-out link. */
public class SignOutClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SignOutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.googleSignOut(activity);
    }
}
