package b.c.a.a;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The continue button: the interstitial when one is loaded, then the connect panel. */
public class CheckingContinueListener implements View.OnClickListener {
    private final MainActivity activity;

    public CheckingContinueListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both calls run on every press; whether an ad shows is left to showInterstitialAd.
        MainActivity.showInterstitialAd(activity);
        MainActivity.showConnectPanel(activity);
    }
}
