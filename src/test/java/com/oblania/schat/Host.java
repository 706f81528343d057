/*
 * Sets up the device state and the chat server that the app's Robolectric tests share, and drives
 * the main looper until a condition holds. start must run before any activity is built. It fixes
 * ANDROID_ID, registers PicassoProvider and pauses frames, then starts ChatServer on the port of
 * the app's server_controler URL.
 */
package com.oblania.schat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import chatserver.ChatServer;

/** The host's part: the device's id, the content provider the manifest declares, and the chat server. */
public class Host {
    public static final String USER_ID = "5a1e0000beef0001";

    public static ChatServer start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The tests change USER_ID's record on the server and expect the app to see it, which
        // depends on the device reporting this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, USER_ID);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // frames wait for the clock, so that an endless animation can't keep the looper busy
        ShadowChoreographer.setPaused(true);
        // getPort gives -1 when the URL names no port, so that string must carry one.
        int port = new URL(app.getString(R.string.server_controler)).getPort();
        return ChatServer.start(port, "stubs/chat_server_data.json");
    }

    /** Runs the main looper, a frame at a time, until done holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Each step advances the looper 20 ms and also sleeps 20 ms, so the server's own
            // threads can answer between steps; 500 steps make the 10 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
