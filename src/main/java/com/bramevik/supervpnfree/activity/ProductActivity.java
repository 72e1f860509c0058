/*
 * Lists product names, and a tap buys the id at the same position through BillingHelper. The
 * footer button passes an f built with "inapp" and this activity to the billing client. A new
 * purchase goes to the Google payment path and a restore goes to the recover path, and request
 * builds both with the stored user's credentials. Both replies come back to onSuccess or onFailure
 * on the main thread. A grant replaces the stored user and closes the screen with RESULT_OK.
 */
package com.bramevik.supervpnfree.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import b.a.a.a.f;
import b.a.a.a.n;
import b.a.a.a.p;
import b.c.a.a.BaseActivity;
import b.c.a.a.c.BillingHelper;
import b.c.a.a.c.InAppQueryCallback;
import b.c.a.a.c.PurchaseCallback;
import b.c.a.b.HttpCallback;
import b.c.a.b.HttpClient;
import b.c.a.b.HttpRequest;
import b.c.a.d.UserStore;
import com.bramevik.supervpnfree.model.UserVo;

import free.vpn.hot.master330.R;

import org.json.JSONObject;

import java.util.List;

/**
 * The VIP products: a tap buys one through BillingHelper, restore sends the owned purchases. Each
 * goes to its payment path; when the server grants, the user is stored and the result is OK.
 */
public class ProductActivity extends BaseActivity implements PurchaseCallback, p, HttpCallback {
    public BillingHelper billingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new BillingHelper(this, this);
        // product_ids and product_names must have the same length and order: a tap at position 2
        // buys the third id, shown under the third name.
        final String[] productIds = getResources().getStringArray(R.array.product_ids);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.product_names)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                billingHelper.buy(productIds[position]);
            }
        });
        Button restore = new Button(this);
        restore.setText(R.string.restore);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingHelper.billingClient.a(new f(billingHelper.billingClient, "inapp", ProductActivity.this));
            }
        });
        list.addFooterView(restore);
        setContentView(list);
    }

    /** A new purchase. */
    @Override
    public void onPurchase(n purchase) {
        HttpRequest request = request("/api/payment/applyGooglePayment.json");
        request.addParam("token", purchase.b());
        request.addParam("productId", purchase.c());
        request.addParam("orderId", purchase.a());
        HttpClient.send(request, this);
    }

    /** The owned purchases, for restore. */
    @Override
    public void a(int code, List<n> purchases) {
        // A non-zero code or an empty list shows recover_none and sends nothing to the server.
        if (code != 0 || purchases.isEmpty()) {
            Toast.makeText(this, R.string.recover_none, Toast.LENGTH_LONG).show();
            return;
        }
        HttpRequest request = request("/api/payment/applyRecoverPayment.json");
        request.addParam("purchaseList", InAppQueryCallback.orderIds(purchases));
        HttpClient.send(request, this);
    }

    /**
     * Both payment paths share this: the server URL from UserStore, plus the stored user's device
     * and sign-in credentials as the first four params.
     */
    private HttpRequest request(String path) {
        UserStore store = UserStore.getInstance(this);
        UserVo user = store.getUser();
        HttpRequest request = new HttpRequest();
        request.baseUrl = store.getServerUrl();
        request.path = path;
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        return request;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        // The reply's user replaces the stored one, so later reads of UserStore see what the
        // server granted.
        UserStore.getInstance(this).setUser(reply.optJSONObject("user"));
        Toast.makeText(this, R.string.purchase_granted, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(String error) {
        // The screen stays open so the user can tap again or restore, and the server's message is
        // not shown.
        Toast.makeText(this, R.string.purchase_refused, Toast.LENGTH_LONG).show();
    }
}
