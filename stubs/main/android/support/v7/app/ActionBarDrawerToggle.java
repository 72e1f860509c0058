package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle: the home button opens and closes the
 * drawer. upIndicatorSet is true once setUpIndicator() has run; syncState() syncs the home
 * button's description with the drawer.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    public boolean upIndicatorSet;
    private final DrawerLayout drawerLayout;
    private final Activity activity;
    private final int openRes;
    private final int closeRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openRes = openRes;
        this.closeRes = closeRes;
    }

    public void setUpIndicator() {
        upIndicatorSet = true;
    }

    /**
     * Unlike the support library, which also redraws the drawer indicator icon to match the
     * drawer, this stub changes only the home button's description.
     */
    public void syncState() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeActionContentDescription(drawerLayout.isOpen() ? closeRes : openRes);
        }
    }

    /**
     * The support library toggles only while the drawer indicator is enabled; this stub always
     * toggles.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isOpen()) {
            drawerLayout.closeDrawer(drawerLayout.getDrawer());
        } else {
            drawerLayout.openDrawer(drawerLayout.getDrawer());
        }
        return true;
    }

    @Override
    public void onDrawerOpened(View drawer) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawer) {
        syncState();
    }
}
