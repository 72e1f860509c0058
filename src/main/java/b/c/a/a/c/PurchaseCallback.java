package b.c.a.a.c;

import b.a.a.a.n;

/** Told of each new purchase. */
public interface PurchaseCallback {
    void onPurchase(n purchase);
}
