package b.c.a.e;

import android.graphics.drawable.Drawable;

import b.c.a.d.UserStore;

import free.vpn.hot.master330.R;

/** The flag image of a server's flag name, a default one for names it does not know. */
public class FlagUtil {
    public static int getMenuFlag(String flag) {
        // The match is case-sensitive: "US" or null gets the default flag.
        switch (String.valueOf(flag)) {
            case "us":
                return R.drawable.flag_us;
            case "gb":
                return R.drawable.flag_gb;
            case "de":
                return R.drawable.flag_de;
            case "jp":
                return R.drawable.flag_jp;
            case "sg":
                return R.drawable.flag_sg;
            default:
                return R.drawable.flag_default;
        }
    }

    public static Drawable getFlag(String flag) {
        // Uses the stored application context, so a UserStore must already exist.
        return UserStore.getInstance(null).context.getDrawable(getMenuFlag(flag));
    }
}
