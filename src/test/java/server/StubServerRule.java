/*
 * A JUnit rule that starts a StubServer before each test, publishes its base URL in the
 * api.base.url system property, and stops it and clears the property afterwards; stop() lets a
 * test stop it early. waitUntil advances the Robolectric main looper while real time passes.
 */
package server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the stub server for each test, with "api.base.url" pointing the app at it. */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws IOException {
        server = StubServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("api.base.url");
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public void stop() {
        server.stop();
    }

    /** Lets the HTTP client, the image loader and the background tasks answer, 20 ms of the main looper's clock at a time (8 s at most). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // idleFor only moves the fake clock, so the real sleep gives threads that are off the
            // main looper time to finish.
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
