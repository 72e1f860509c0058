/*
 * Drives the main screen through the sign-in flow, the product list and purchase recovery, with
 * Harness supplying the test API server, the stored user and the looper clock. Each sign-in is
 * answered by handing a result to the activity that MainActivity started for result. Purchases
 * succeed only once the test server's paid set holds the matching entry, so each test adds to
 * server.paid before it expects VIP type 1.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import b.a.a.a.k;
import b.a.a.a.n;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.activity.ProductActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import free.vpn.hot.master330.R;

import org.junit.Test;

import java.io.File;

/** Sign-in and sign-out, purchases and recovering them. */
public class AccountTest extends Harness {
    /**
     * Takes the intent that the last click started for result and answers it with RESULT_OK and
     * the given account in the extra; a null account stands for a sign-in that gave no account.
     */
    private void signIn(MainActivity main, GoogleSignInAccount account) throws Exception {
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
    }

    /**
     * The photo is a real file URI, so the header can load it and replace its default user_photo
     * drawable, which is what the first test waits for.
     */
    private static GoogleSignInAccount ann() {
        String photo = new File("src/main/res/drawable-nodpi/user_photo.png").toURI().toString();
        return new GoogleSignInAccount("ann@example.com", photo);
    }

    @Test
    public void signInShowsTheProfileAndSignOutTheSignInAgain() throws Exception {
        // A trial user with 100 seconds left, which formatTime shows as "0d 00:01:40": 100/86400 =
        // 0 days, 0 hours, 100/60 = 1 minute and 100 % 60 = 40 seconds.
        MainActivity main = main(2, 100);
        main.signInButton.performClick();
        signIn(main, ann());
        waitFor(() -> main.logoutHeaderWrapper.getVisibility() == View.VISIBLE);
        assertEquals("ann@example.com", text(main.headerUsernameText));
        assertEquals(string(R.string.vip_status_vip_trial), text(main.headerVipStatusText));
        assertEquals("0d 00:01:40", text(main.headerVipTimeText));
        waitFor(() -> shadowOf(main.headerIcon.getDrawable()).getCreatedFromResId() != R.drawable.user_photo);

        // Signing out must clear both the stored sign-in name and the stored photo key.
        main.signOutText.performClick();
        assertEquals(View.VISIBLE, main.loginHeaderWrapper.getVisibility());
        assertFalse(store.getUser().isSignedIn());
        assertFalse(store.prefs.contains("KEY_USER_PHOTO"));
    }

    @Test
    public void aCancelledSignInIsSaid() throws Exception {
        MainActivity main = main(0, 0);
        main.signInButton.performClick();
        signIn(main, null);
        assertEquals(string(R.string.google_sign_in_fail), toast());
        assertEquals(View.VISIBLE, main.loginHeaderWrapper.getVisibility());
    }

    @Test
    public void buyingIsUnpaidAndOnlyAPaidPurchaseIsGranted() throws Exception {
        MainActivity main = main(0, 0);
        main.purchaseButton.performClick();
        ProductActivity products = this.<ProductActivity>start(shadowOf(main).getNextStartedActivityForResult().intent).get();
        ListView list = (ListView) ((ViewGroup) products.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        pump();
        assertEquals(string(R.string.purchase_unpaid), toast());

        // The first completion uses token1, which the server never marks as paid, so the purchase
        // is refused; only token2 is added before its completion.
        products.billingHelper.billingClient.completeForTest(new n("order1", "token1", "vip_month"));
        waitFor(() -> string(R.string.purchase_refused).equals(toast()));
        server.paid.add("token2");
        main.billingHelper.billingClient.completeForTest(new n("order2", "token2", "vip_month"));
        waitFor(() -> store.getUser().getVipType() == 1);
    }

    @Test
    public void recoverSignsInThenFindsNoPurchasesOrRecoversOwnedOnes() throws Exception {
        MainActivity main = main(0, 0);
        main.headerRecoverText.performClick();
        signIn(main, ann());
        waitFor(() -> string(R.string.recover_none).equals(toast()));
        assertFalse(main.progressDialog.isShowing());

        main.headerRecoverText.performClick();
        assertEquals(ProductActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Completes order3 through a fresh k whose listener ignores the result;
        // queryInAppPurchases is then expected to find it once the server counts order3 as paid.
        new k((code, purchases) -> { }).completeForTest(new n("order3", "token3", "vip_year"));
        server.paid.add("order3");
        MainActivity.queryInAppPurchases(main);
        waitFor(() -> store.getUser().getVipType() == 1);
        assertTrue(store.getUser().isSignedIn());
    }
}
