/*
 * Reads the stored server list once at creation and shows it through an adapter over that same
 * list, so a tapped position indexes straight into servers. A choice saves the server's id and
 * name in UserStore and returns RESULT_OK to the caller.
 */
package com.bramevik.supervpnfree.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import b.c.a.a.BaseActivity;
import b.c.a.d.ServerItem;
import b.c.a.d.UserStore;
import b.c.a.e.FlagUtil;

import java.util.List;

/** The stored servers, each with its flag, name and detail; a tap makes it the current location. */
public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<ServerItem> servers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servers = UserStore.getInstance(this).getLocations();
        ListView list = new ListView(this);
        // Resource 0 is never used to inflate anything, because getView builds every row itself.
        list.setAdapter(new ArrayAdapter<ServerItem>(this, 0, servers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ServerItem server = getItem(position);
                // A new row is built on each call, and convertView is not reused.
                LinearLayout row = new LinearLayout(LocationActivity.this);
                row.setPadding(24, 24, 24, 24);
                ImageView flag = new ImageView(LocationActivity.this);
                flag.setImageDrawable(FlagUtil.getFlag(server.flag));
                TextView text = new TextView(LocationActivity.this);
                // Fields missing from the stored JSON were read with optString and are empty
                // strings, so a row may show bare lines.
                text.setText(server.name + "\n" + server.detail);
                text.setPadding(24, 0, 0, 0);
                row.addView(flag);
                row.addView(text);
                return row;
            }
        });
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserStore.getInstance(this).setCurrentLocation(servers.get(position));
        setResult(RESULT_OK);
        // Leaving with back instead keeps the default result, RESULT_CANCELED, and leaves the
        // stored location unchanged.
        finish();
    }
}
