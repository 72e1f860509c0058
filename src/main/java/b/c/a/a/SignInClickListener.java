/*
 * When the drawer's sign-in button is tapped, starts Google sign-in through MainActivity with the
 * boolean argument false.
 */
package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The drawer's sign-in button. */
public class SignInClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public SignInClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startGoogleSignIn(activity, false);
    }
}
