/*
 * Maps a tapped drawer row to its action by comparing the row id with the adapter's row constants:
 * share and rate go to the adapter's listener, and update opens the store page.
 */
package b.c.a.a;

import android.view.View;
import android.widget.AdapterView;

import b.c.a.a.b.DrawerAdapter;

import com.bramevik.supervpnfree.activity.MainActivity;

/** A drawer row's action; the header row has none. */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    public DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrawerAdapter adapter = MainActivity.getDrawerAdapter(activity);
        // The id equals the position because DrawerAdapter.getItemId returns the position; any
        // other id does nothing.
        if (id == DrawerAdapter.ROW_SHARE) {
            adapter.listener.onShareSelected();
        } else if (id == DrawerAdapter.ROW_RATE) {
            adapter.listener.onRateSelected();
        } else if (id == DrawerAdapter.ROW_UPDATE) {
            MainActivity.openMarket(activity);
        }
    }
}
