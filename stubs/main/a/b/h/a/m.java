package a.b.h.a;

import android.app.ActionBar;
import android.app.Activity;

/** Stand-in for the support library's AppCompatActivity: f() is the action bar, null without one. */
public class m extends Activity {
    public d f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new d(bar);
    }
}
