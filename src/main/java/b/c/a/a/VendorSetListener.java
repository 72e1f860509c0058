/*
 * When the vendor prompt's button is pressed, launches the intent given at construction through
 * MainActivity.startSettingsIntent; the caller chooses which screen the intent opens.
 */
package b.c.a.a;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The vendor prompt's button: opens the vendor's screen. */
public class VendorSetListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final Intent intent;

    public VendorSetListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.startSettingsIntent(activity, intent);
    }
}
