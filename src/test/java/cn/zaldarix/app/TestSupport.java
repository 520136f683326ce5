package cn.zaldarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.TemporaryFolder;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The stand-in server on a free port of this machine, and waiting for the main thread. */
public class TestSupport {

    /** Starts the stand-in server before each test, with uploads in a folder of its own, and points the app at it. */
    public static class ServerRule extends TemporaryFolder {
        private StubServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            server = new StubServer(0, Paths.get("stubs", "server"), uploads());
            server.start();
            AppUrls.setServer("http://127.0.0.1:" + server.getPort());
        }

        @Override
        protected void after() {
            server.stop();
            super.after();
        }

        public PublicKey getPublicKey() {
            return server.getPublicKey();
        }

        public Path uploads() {
            return getRoot().toPath().resolve("uploads");
        }
    }

    /** Runs the main looper, its clock 10 ms further each round, until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
