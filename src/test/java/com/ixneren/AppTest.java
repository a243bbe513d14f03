package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpsServer;

import java.sql.Connection;
import java.time.Duration;
import java.sql.PreparedStatement;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

// Runs the app in Robolectric against the backend stand-in, with the data each test puts into MariaDB.
// Conscrypt is off: as the JVM's first provider it breaks the stand-in's own TLS (JDK's SunJSSE).
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
    /**
     * One server is shared by every test of a class, started before the first test and stopped
     * after the last.
     */
    static HttpsServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    /**
     * Values are bound to the ? placeholders in order; JDBC indexes start at 1.
     */
    static void sql(String sql, Object... values) throws Exception {
        try (Connection c = Backend.db(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
            st.execute();
        }
    }

    interface Body {
        void run() throws Exception;
    }

    // Runs `body` with `table` renamed away, so that the backend fails the app's queries of it
    static void withoutTable(String table, Body body) throws Exception {
        // The table is renamed back in finally, so a failing body does not break later tests that
        // share the database.
        sql("RENAME TABLE " + table + " TO " + table + "_off");
        try {
            body.run();
        } finally {
            sql("RENAME TABLE " + table + "_off TO " + table);
        }
    }

    // Runs the main looper, and the clock for background loopers' delays, until `done`
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of about 20 ms each, so roughly 10 s of wall time, then the assert
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives the network and Volley threads time to deliver responses.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // The activity that `from` started, asserted to be `cls` and brought up as the system would
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the new page's onCreate requests go out.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static AlertDialog dialog(String title) {
        // Only the newest dialog is checked.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return d;
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // idle runs the work the click posted, such as dismissing a dialog or starting an
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
