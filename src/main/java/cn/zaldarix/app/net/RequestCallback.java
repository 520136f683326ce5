package cn.zaldarix.app.net;

import com.android.volley.VolleyError;

public interface RequestCallback {
    /** The answer's data, as JSON text. */
    void onSuccess(String data);

    /** The server's message for a failure code. */
    void onFailure(String msg);

    /** The request did not reach the server or got no readable answer. */
    void onError(VolleyError error);
}
