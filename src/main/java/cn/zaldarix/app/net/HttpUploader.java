/*
 * Every request becomes a TokenRequest whose Envelope parses the answer and calls an HttpCallback.
 * RequestCallback users are wrapped by withoutCode and keep a separate error route through
 * onError. Plain requests post form fields through getParams. uploadFiles builds the multipart
 * body in advance and returns it from getBody. All requests share one queue, created on first use
 * from the application context.
 */
package cn.zaldarix.app.net;

import android.content.Context;

import base.lib.util.JsonUtils;
import base.lib.util.PreferenceUtils;
import cn.zaldarix.app.bean.UserBean;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Requests to the app's server over Volley. The server answers {"code":"0","msg":"","data":...}: code "0"
 * hands the data on as JSON text, any other code is a failure with its message. Every request carries the
 * saved login user's token in the header "token".
 */
public class HttpUploader {
    /** The code HttpCallback.onFailure gets when no answer came. */
    public static final String NETWORK_ERROR = "network";
    /**
     * Built on the application context, so the shared queue does not hold on to a screen.
     */
    private static RequestQueue queue;

    /**
     * synchronized, so two first calls on different threads cannot create two queues.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void request(Context context, String url, Map<String, String> params, final RequestCallback callback) {
        // The same RequestCallback serves both roles: wrapped for envelope results, and unwrapped
        // as errorCallback so network errors reach its onError.
        send(context, url, params, withoutCode(callback), callback);
    }

    public static void request(Context context, String url, Map<String, String> params, HttpCallback callback) {
        // With no errorCallback, network and parse errors reach onFailure with NETWORK_ERROR.
        send(context, url, params, callback, null);
    }

    /** A multipart request: a File value is sent as a file part, any other value as text. */
    public static void uploadFiles(Context context, String url, final Map<String, Object> params, final RequestCallback callback) {
        // A random UUID as the boundary is unlikely to appear inside a file's bytes.
        final String boundary = UUID.randomUUID().toString();
        final byte[] body;
        try {
            body = multipartBody(params, boundary);
        } catch (IOException e) {
            // Reading a file failed before anything was queued. The error is reported at once on
            // the calling thread, and no request is sent.
            callback.onError(new VolleyError(e));
            return;
        }
        // getBody is overridden, so Volley does not build a body from getParams for this request.
        getQueue(context).add(new TokenRequest(context, url, new Envelope(withoutCode(callback), callback)) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        });
    }

    /** Hands a RequestCallback the answers of an HttpCallback, failures by their message alone. */
    private static HttpCallback withoutCode(final RequestCallback callback) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(msg);
            }
        };
    }

    private static void send(Context context, String url, final Map<String, String> params, HttpCallback callback,
                             RequestCallback errorCallback) {
        getQueue(context).add(new TokenRequest(context, url, new Envelope(callback, errorCallback)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    private static byte[] multipartBody(Map<String, Object> params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Each part is the boundary line, a Content-Disposition naming the key (for files, a
            // filename and octet-stream type), a blank line, the content and a CRLF. For example,
            // key phone with value 123 gives --boundary, name="phone", a blank line, then 123.
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
            byte[] content;
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream");
                // The whole file is read into memory. readFully throws EOFException if the file is
                // shorter than its reported length.
                content = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(content);
                } finally {
                    in.close();
                }
            } else {
                // Other values are sent as their String.valueOf text in UTF-8, so a null value is
                // sent as "null".
                content = String.valueOf(param.getValue()).getBytes(StandardCharsets.UTF_8);
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends with --. An empty map gives only this line.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Reads the envelope and hands its parts to the callback; network errors go to onError where there is one. */
    private static class Envelope implements Response.Listener<String>, Response.ErrorListener {
        private final HttpCallback callback;
        private final RequestCallback errorCallback;

        Envelope(HttpCallback callback, RequestCallback errorCallback) {
            this.callback = callback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                String code = json.getString("code");
                // "0" is the only success code. {"code":"0","data":{"a":1}} passes {"a":1}, while
                // a missing or null data passes an empty string. {"code":"5","msg":"x"} fails with
                // 5 and x.
                if ("0".equals(code)) {
                    Object data = json.opt("data");
                    callback.onSuccess(data == null || data == JSONObject.NULL ? "" : data.toString());
                } else {
                    callback.onFailure(code, json.optString("msg"));
                }
            } catch (JSONException e) {
                // Unparsable text is treated like a dropped connection, so it reaches onError or
                // the NETWORK_ERROR failure.
                onErrorResponse(new VolleyError(e));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (errorCallback != null) {
                errorCallback.onError(error);
            } else {
                // Without an errorCallback, the HttpCallback gets NETWORK_ERROR with a fixed
                // message, which BaseActivity.handleRequestError turns into a retry dialog.
                callback.onFailure(NETWORK_ERROR, "网络连接失败,请稍后重试");
            }
        }
    }

    /** A POST that carries the login token and reads the answer as UTF-8. */
    private static class TokenRequest extends StringRequest {
        private final String token;

        TokenRequest(Context context, String url, Envelope envelope) {
            super(Request.Method.POST, url, envelope, envelope);
            // Volley's response cache is off, so each POST goes to the server.
            setShouldCache(false);
            // The token is read once, when the request is built, from the saved login_user JSON.
            // If no user is saved or it cannot be read, the token is null and the header is left
            // out. A login saved after the request is queued does not change it.
            UserBean user = JsonUtils.fromJson(PreferenceUtils.getString(context, "login_user", ""), UserBean.class);
            token = user == null ? null : user.token;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (token != null) {
                headers.put("token", token);
            }
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is decoded as UTF-8 whatever charset header the server sends.
            return Response.success(new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
