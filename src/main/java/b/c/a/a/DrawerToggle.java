/*
 * Builds the support library's drawer toggle over the given host and drawer layout, with the two
 * string resources as its open and close descriptions.
 */
package b.c.a.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import com.bramevik.supervpnfree.activity.MainActivity;

/** The main screen's drawer toggle. */
public class DrawerToggle extends ActionBarDrawerToggle {
    public DrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(host, drawerLayout, openRes, closeRes);
    }
}
