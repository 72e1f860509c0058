package b.c.a.a;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The battery prompt's "don't show again" box. */
public class BatterySaveCheckListener extends HuaweiCheckListener {
    public BatterySaveCheckListener(MainActivity activity) {
        // Its own key, so this skip is stored apart from the vendor prompt's.
        super(activity, "KEY_BATTERY_SAVE_SKIP");
    }
}
