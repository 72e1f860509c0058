package b.c.a.a;

import b.c.a.d.UserStore;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** After sign-out: the stored user is no longer signed in, and the header shows the sign-in. */
public class GoogleSignOutListener implements OnCompleteListener<Void> {
    private final MainActivity activity;

    public GoogleSignOutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Runs whether the sign-out task succeeded or failed; the result is not checked.
        UserStore store = MainActivity.getUserStore(activity);
        store.clearSignIn();
        // Redrawn from the stored user after clearSignIn.
        MainActivity.updateLoginHeader(activity, store.getUser());
    }
}
