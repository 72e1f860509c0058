package b.c.a.d;

/** The newest version of the app, as the server tells it. */
public class VersionInfo {
    /**
     * Read from KEY_VERSION_CODE by UserStore.getVersionInfo.
     */
    public int versionCode;
}
