package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: its first child is the content, its last child
 * the drawer, shown over the content while open.
 */
public class DrawerLayout extends FrameLayout {
    /** The drawer listener: told when the drawer opens or closes. */
    public interface DrawerListener {
        void onDrawerOpened(View drawer);

        void onDrawerClosed(View drawer);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public View getDrawer() {
        return getChildAt(getChildCount() - 1);
    }

    public boolean isOpen() {
        return getDrawer().getVisibility() == VISIBLE;
    }

    /** Whether the drawer that holds the view is open. */
    public boolean isDrawerOpen(View view) {
        // The view is ignored here; the library checks that given drawer view.
        return isOpen();
    }

    /** Closes the drawer that holds the view. */
    public void closeDrawer(View view) {
        set(false);
    }

    /** Opens the drawer that holds the view. */
    public void openDrawer(View view) {
        set(true);
    }

    private void set(boolean open) {
        getDrawer().setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onDrawerOpened(getDrawer());
            } else {
                listener.onDrawerClosed(getDrawer());
            }
        }
    }
}
