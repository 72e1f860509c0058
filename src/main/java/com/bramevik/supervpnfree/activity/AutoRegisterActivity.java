/*
 * Builds its screen in code, a message above a retry button, and calls register once on creation
 * and again on each retry tap. The activity is its own HttpCallback, so the reply comes back on
 * the main thread to onSuccess or onFailure. These either move on to the main screen or show the
 * retry button again.
 */
package com.bramevik.supervpnfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.c.a.a.BaseActivity;
import b.c.a.b.HttpCallback;
import b.c.a.b.HttpClient;
import b.c.a.b.HttpRequest;
import b.c.a.d.UserStore;

import free.vpn.hot.master330.R;

import org.json.JSONObject;

/**
 * First launch: registers the device's username (I_USERNAME) with the API server, stores the
 * user and opens the main screen. A failed request is said, with a retry button.
 */
public class AutoRegisterActivity extends BaseActivity implements HttpCallback, View.OnClickListener {
    public TextView messageText;
    public Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        messageText = new TextView(this);
        retryButton = new Button(this);
        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(this);
        layout.addView(messageText);
        layout.addView(retryButton);
        setContentView(layout);
        register();
    }

    @Override
    public void onClick(View view) {
        register();
    }

    private void register() {
        messageText.setText(R.string.loading);
        // Hiding the button while the request runs keeps a second tap from sending a second
        // request.
        retryButton.setVisibility(View.GONE);
        HttpRequest request = new HttpRequest();
        request.baseUrl = UserStore.getInstance(this).getServerUrl();
        request.path = "/api/register.json";
        // If the extra is missing, the text "null" is posted, since HttpClient converts values
        // with String.valueOf.
        request.addParam("username", getIntent().getStringExtra("I_USERNAME"));
        HttpClient.send(request, this);
    }

    @Override
    public void onSuccess(JSONObject reply) {
        UserStore.getInstance(this).setUser(reply.optJSONObject("user"));
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here means pressing back on the main screen does not return to registration.
        finish();
    }

    @Override
    public void onFailure(String error) {
        // The server's message is dropped, and the same fixed text shows for every failure.
        messageText.setText(R.string.register_fail);
        retryButton.setVisibility(View.VISIBLE);
    }
}
