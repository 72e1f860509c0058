package b.c.a.a;

import android.content.DialogInterface;

/** A dialog button that only closes its dialog. */
public class DialogCloseListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Subclasses reuse this unchanged, so every one of them only dismisses.
        dialog.dismiss();
    }
}
