package com.bramevik.supervpnfree.model;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The account as the server returns it. Vip type 0 is free, 1 VIP and 2 trial; the VIP time is
 * the seconds left when the server answered.
 */
public class UserVo {
    /**
     * The object is kept as given, and each getter reads it on every call, so later changes to it
     * show up.
     */
    public final JSONObject json;

    public UserVo(JSONObject json) {
        this.json = json;
    }

    public String getUsername() {
        return json.optString("username");
    }

    public String getPassword() {
        return json.optString("password");
    }

    public String getSignInUsername() {
        return json.optString("signInUsername");
    }

    public String getSignInPassword() {
        return json.optString("signInPassword");
    }

    public int getLoginType() {
        return json.optInt("loginType");
    }

    public int getVipType() {
        return json.optInt("vipType");
    }

    public long getVipTime() {
        return json.optLong("vipTime");
    }

    public String getVipTimeText() {
        return formatTime(getVipTime());
    }

    public String getDisplayName() {
        // If there is no display name, the sign-in username is used.
        return json.optString("displayName", getSignInUsername());
    }

    public boolean isSignedIn() {
        // optString gives "" for a missing key, so a user with no sign-in username counts as
        // signed out.
        return !getSignInUsername().isEmpty();
    }

    /** Seconds as days, hours, minutes and seconds, such as "2d 03:04:05". */
    public static String formatTime(long seconds) {
        // Days are not capped. For example, 183845 s gives "2d 03:04:05": 2·86400 + 3·3600 + 4·60
        // + 5.
        return String.format(Locale.US, "%dd %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24,
                seconds / 60 % 60, seconds % 60);
    }
}
