/*
 * On the rate dialog's positive button, saves KEY_RATED as true with a synchronous commit, then
 * opens the store page through MainActivity.openMarket, so the flag is written before the page
 * opens.
 */
package b.c.a.a;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

/** Rate: remembers that the user rated and opens the store page. */
public class RatePositiveListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public RatePositiveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_RATED", true).commit();
        MainActivity.openMarket(activity);
    }
}
