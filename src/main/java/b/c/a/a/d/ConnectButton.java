/*
 * A round button whose look follows the VPN's state. Each show method replaces the background with
 * a new oval in one colour and sets the label from a string resource. The white text colour is set
 * once in the constructor and never changes.
 */
package b.c.a.a.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import free.vpn.hot.master330.R;

/** The round connect button: each state shows its word in its colour. */
public class ConnectButton extends Button {
    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        // A newly inflated button starts in the idle look, and this also replaces any background
        // set in XML.
        showIdle();
    }

    public void showIdle() {
        show(R.string.btn_connect, Color.rgb(21, 101, 192));
    }

    public void showConnecting() {
        // Connecting and disconnecting share btn_wait, so only the colour, orange or grey, tells
        // them apart.
        show(R.string.btn_wait, Color.rgb(245, 124, 0));
    }

    public void showConnected() {
        show(R.string.btn_disconnect, Color.rgb(46, 125, 50));
    }

    public void showDisconnecting() {
        show(R.string.btn_wait, Color.rgb(117, 117, 117));
    }

    public void showError() {
        show(R.string.btn_error, Color.rgb(198, 40, 40));
    }

    private void show(int text, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
        setText(text);
    }
}
