package cn.zaldarix.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import cn.zaldarix.app.AppUrls;
import cn.zaldarix.app.TestSupport;

import com.android.volley.VolleyError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpUploaderTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what reaches a RequestCallback. */
    private static class Recorder implements RequestCallback {
        final AtomicReference<String> outcome = new AtomicReference<>();
        VolleyError error;

        @Override
        public void onSuccess(String data) {
            outcome.set("success " + data);
        }

        @Override
        public void onFailure(String msg) {
            outcome.set("failure " + msg);
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
            outcome.set("error");
        }
    }

    @Test
    public void aFailureAnswerReachesOnFailureWithTheServersMessageAndCode() throws Exception {
        Recorder plain = new Recorder();
        HttpUploader.request(context, AppUrls.USER_INFO_URL, null, plain);
        final AtomicReference<String> coded = new AtomicReference<>();
        HttpUploader.request(context, AppUrls.USER_INFO_URL, null, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                coded.set("success " + data);
            }

            @Override
            public void onFailure(String code, String msg) {
                coded.set(code + " " + msg);
            }
        });
        TestSupport.idleUntil(() -> plain.outcome.get() != null && coded.get() != null);

        assertEquals("failure 登录已失效,请重新登录", plain.outcome.get());
        assertEquals("ec0002 登录已失效,请重新登录", coded.get());
    }

    @Test
    public void aRefusedConnectionReachesOnError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppUrls.setServer("http://127.0.0.1:" + closedPort);
        Recorder recorder = new Recorder();
        HttpUploader.request(context, AppUrls.CITY_LIST, null, recorder);
        TestSupport.idleUntil(() -> recorder.outcome.get() != null);

        assertEquals("error", recorder.outcome.get());
        assertNotNull(recorder.error);
    }
}
