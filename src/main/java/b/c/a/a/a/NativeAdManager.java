/*
 * Each load call creates a new native ad view, appends it to the wrapper and records it in
 * adViews, so repeated loads add views rather than replace them.
 */
package b.c.a.a.a;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/** Loads native ads into the screen's ad wrapper; adViews are the ones shown. */
public class NativeAdManager {
    /**
     * Holds the views in the same order in which load added them to the wrapper.
     */
    public final List<UnifiedNativeAdView> adViews = new ArrayList<UnifiedNativeAdView>();
    private final Activity activity;
    private final ViewGroup wrapper;

    public NativeAdManager(Activity activity, ViewGroup wrapper) {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    public void load() {
        UnifiedNativeAdView view = new UnifiedNativeAdView(activity);
        wrapper.addView(view);
        adViews.add(view);
    }
}
