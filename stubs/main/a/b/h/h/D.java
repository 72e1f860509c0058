package a.b.h.h;

import android.content.Context;
import android.widget.CheckBox;

/** Stand-in for the support library's tinted CheckBox: a plain CheckBox. */
public class D extends CheckBox {
    public D(Context context) {
        super(context);
    }
}
