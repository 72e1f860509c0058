package a.b.h.a;

import android.app.ActionBar;

/** Stand-in for the support library's ActionBar: hands each call to the platform action bar. */
public class d {
    private final ActionBar bar;

    public d(ActionBar bar) {
        this.bar = bar;
    }

    /** hide */
    public void d() {
        bar.hide();
    }

    /** show */
    public void f() {
        bar.show();
    }

    /** home as up */
    public void c(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** home button */
    public void d(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** title */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
