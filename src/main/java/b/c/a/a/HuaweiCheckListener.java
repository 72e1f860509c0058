/*
 * Saves the state of a "don't show again" check box as a boolean preference under a key fixed at
 * construction. The public constructor uses the vendor alert key, and subclasses pass their own,
 * as the battery prompt does.
 */
package b.c.a.a;

import android.widget.CompoundButton;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The vendor prompt's "don't show again" box: stores its choice under its key. */
public class HuaweiCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;
    private final String key;

    public HuaweiCheckListener(MainActivity activity) {
        this(activity, "KEY_HUA_WEI_ALERT_SKIP");
    }

    protected HuaweiCheckListener(MainActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // commit writes the preference synchronously on this thread.
        MainActivity.getUserStore(activity).prefs.edit().putBoolean(key, checked).commit();
    }
}
