package a.b.h.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle: the home button opens and closes the
 * drawer. f is true while the toggle draws its own indicator; a() sets it, b() syncs it.
 */
public class b implements DrawerLayout.c {
    public boolean f;
    public final DrawerLayout drawerLayout;
    private final Activity activity;

    public b(Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    public void a() {
        f = true;
    }

    public void b() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(f || !drawerLayout.isOpen());
        }
    }

    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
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
