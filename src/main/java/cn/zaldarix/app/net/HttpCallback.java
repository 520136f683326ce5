package cn.zaldarix.app.net;

public interface HttpCallback {
    /** The answer's data, as JSON text. */
    void onSuccess(String data);

    /** The server's failure code and message, or HttpUploader.NETWORK_ERROR when no answer came. */
    void onFailure(String code, String msg);
}
