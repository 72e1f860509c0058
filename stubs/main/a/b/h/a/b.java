package a.b.h.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle: the home button opens and closes the
 * drawer. f is true once a() has set the indicator up; b() syncs its description with the drawer.
 */
public class b implements DrawerLayout.c {
    public boolean f;
    private final DrawerLayout drawerLayout;
    private final Activity activity;
    private final int openRes;
    private final int closeRes;

    public b(Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openRes = openRes;
        this.closeRes = closeRes;
    }

    public void a() {
        f = true;
    }

    public void b() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeActionContentDescription(drawerLayout.isOpen() ? closeRes : openRes);
        }
    }

    public boolean a(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isOpen()) {
            drawerLayout.a(drawerLayout.getDrawer());
        } else {
            drawerLayout.k(drawerLayout.getDrawer());
        }
        return true;
    }

    @Override
    public void a(View drawer, boolean open) {
        b();
    }
}
