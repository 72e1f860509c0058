package b.c.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;

/** A full-screen ad: a plain placeholder dialog, shown once per load. */
public class InterstitialAdManager {
    public boolean loading;
    public boolean loaded;
    private final Activity activity;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        // Marks loaded at once; loading stays unchanged.
        loaded = true;
    }

    public void show() {
        // Cleared first, so each load gives one show.
        loaded = false;
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
    }
}
