package b.c.a.b;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the API server: the params are posted to baseUrl + path. */
public class HttpRequest {
    /**
     * baseUrl and path are joined with nothing between, so path starts with /.
     */
    public String baseUrl;
    public String path;
    /**
     * Keeps the order params were added. Adding a name again replaces its value in place.
     */
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public void addParam(String name, String value) {
        params.put(name, value);
    }
}
