/*
 * Covers picking a server location: the flag menu item and the location row both open
 * LocationActivity, a tapped row is stored as the current location, and MainActivity shows it
 * after a restart. A connected VPN blocks both ways in, and a stored location missing from the
 * loaded list is replaced by the first server.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramevik.supervpnfree.activity.LocationActivity;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

import free.vpn.hot.master330.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choosing the server location. */
public class LocationTest extends Harness {
    @Test
    public void aTappedLocationIsStoredAndShown() throws Exception {
        user(0, 0);
        ActivityController<MainActivity> controller = launchLoaded();
        MainActivity main = controller.get();
        // The flag menu item opens LocationActivity with a plain start, while the location row
        // below starts it for a result.
        shadowOf(main).clickMenuItem(R.id.menu_flag);
        assertEquals(LocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.selectLocationWrapper.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LocationActivity locations = this.<LocationActivity>start(intent).get();
        ListView list = (ListView) ((ViewGroup) locations.findViewById(android.R.id.content)).getChildAt(0);
        // The test server's list holds five locations; row 2 is the one stored as "jp1".
        assertEquals(5, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);

        assertEquals("jp1", store.getCurrentLocation());
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
        // The result is handed back by hand, then a pause, stop and restart makes the screen
        // refresh its country text, flag and menu icon from the store.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        controller.pause().stop().restart();
        idle(100);
        assertEquals("Japan", text(main.countryText));
        assertEquals(R.drawable.flag_jp, shadowOf(main.flagImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_jp, shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.menu_flag).getIcon())
                .getCreatedFromResId());
    }

    @Test
    public void anActiveVpnKeepsTheLocation() throws Exception {
        MainActivity main = main(0, 0);
        // Setting the shared state service to CONNECTED is enough for both entry points to refuse
        // with the disconnect toast.
        stateService.setState(VpnStateService.State.CONNECTED);
        main.selectLocationWrapper.performClick();
        assertEquals(string(R.string.disconnect_first), toast());
        shadowOf(main).clickMenuItem(R.id.menu_flag);
        // Two toasts, one per attempt, and no started activity show that neither entry point
        // opened the list.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLocationNoLongerListedFallsBackToTheFirstServer() throws Exception {
        // A location that the test server does not list, stored before launch, so the load must
        // replace it with "us1".
        store.prefs.edit().putString("KEY_CURRENT_LOCATION", "xx9").putString("KEY_CURRENT_LOCATION_NAME", "Atlantis").commit();
        MainActivity main = main(0, 0);
        assertEquals("us1", store.getCurrentLocation());
        assertEquals("United States", text(main.countryText));
    }
}
