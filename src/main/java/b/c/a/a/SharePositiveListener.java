/*
 * On the share dialog's positive button, saves KEY_SHARED as true and opens the system chooser
 * with a plain-text send intent that carries the text given at construction.
 */
package b.c.a.a;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramevik.supervpnfree.activity.MainActivity;

import free.vpn.hot.master330.R;

/** Share: remembers that the user shared and opens a share chooser with the text. */
public class SharePositiveListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final String text;

    public SharePositiveListener(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_SHARED", true).commit();
        // The chooser offers any app that accepts text/plain; because the flag is saved before the
        // chooser shows, backing out of it still counts as shared.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_to_friend)));
    }
}
