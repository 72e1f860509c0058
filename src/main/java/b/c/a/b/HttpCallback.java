package b.c.a.b;

import org.json.JSONObject;

/** Told on the main thread of an API reply, or of why there is none. */
public interface HttpCallback {
    /**
     * Only called when the reply's code is 0.
     */
    void onSuccess(JSONObject reply);

    /**
     * error is the reply's msg or the exception's text.
     */
    void onFailure(String error);
}
