/*
 * Supplies the drawer's three rows from a fixed array of label resources; each row's position is
 * also its id. Every getView call builds a new row, and the update row gains a red badge while
 * hasNewVersion is true. After changing that flag, notifyDataSetChanged is needed before the list
 * redraws with the badge.
 */
package b.c.a.a.b;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import free.vpn.hot.master330.R;

/** The drawer's rows: share, rate and update, whose badge shows while a newer version exists. */
public class DrawerAdapter extends BaseAdapter {
    public static final int ROW_SHARE = 0;
    public static final int ROW_RATE = 1;
    public static final int ROW_UPDATE = 2;
    /**
     * The ROW_ constants are indexes into this array, so a new row needs a label and a constant
     * added together.
     */
    private static final int[] LABELS = {R.string.menu_share, R.string.menu_rate, R.string.menu_update};

    public CheckingListener listener;
    public boolean hasNewVersion;
    private final Activity activity;

    public DrawerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.getString(LABELS[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        // setPadding takes raw pixels, so the row's spacing varies with screen density.
        row.setPadding(24, 24, 24, 24);
        TextView label = new TextView(activity);
        label.setText(LABELS[position]);
        row.addView(label);
        if (position == ROW_UPDATE && hasNewVersion) {
            TextView badge = new TextView(activity);
            badge.setText(R.string.new_badge);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setPadding(12, 0, 12, 0);
            row.addView(badge);
        }
        return row;
    }
}
