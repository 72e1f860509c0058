package b.c.a.a.b;

/** Told of the drawer's share and rate rows. */
public interface CheckingListener {
    /**
     * Called from the drawer's click handler when the share row is chosen.
     */
    void onShareSelected();

    void onRateSelected();
}
