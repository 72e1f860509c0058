package b.c.a.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A VPN server as the API server lists it. extra is its connection info as JSON text: the
 * gateway and whether it is for VIP users only. Two items are equal when their ids are.
 */
public class ServerItem {
    public String id;
    public String flag;
    public String name;
    public String detail;
    public String extra;

    @Override
    public boolean equals(Object other) {
        // Only ids count. A null id is compared as the text "null".
        return other instanceof ServerItem && String.valueOf(id).equals(((ServerItem) other).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so equal items share a hash.
        return String.valueOf(id).hashCode();
    }

    public static List<ServerItem> fromJson(JSONArray array) throws JSONException {
        List<ServerItem> servers = new ArrayList<ServerItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ServerItem server = new ServerItem();
            // id is required, and a missing one throws for the whole list. The other fields
            // default to empty text.
            server.id = json.getString("id");
            server.flag = json.optString("flag");
            server.name = json.optString("name");
            server.detail = json.optString("detail");
            server.extra = json.optString("extra");
            servers.add(server);
        }
        return servers;
    }

    public static JSONArray toJson(List<ServerItem> servers) throws JSONException {
        JSONArray array = new JSONArray();
        for (ServerItem server : servers) {
            // Writes the keys fromJson reads. A null field is left out and reads back as empty
            // text.
            array.put(new JSONObject().put("id", server.id).put("flag", server.flag)
                    .put("name", server.name).put("detail", server.detail).put("extra", server.extra));
        }
        return array;
    }
}
