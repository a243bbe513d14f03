/*
 * Drives FirstPage through its splash screen, connectivity check, version check and account-type
 * spinner. launch builds the activity and then overwrites the package's versionName. The tests
 * rely on that value being read only after the splash delay, so "1.0" passes the check while "0.9"
 * brings up the update dialog. splashEnds moves the main looper three seconds ahead to run that
 * delayed step.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import androidx.appcompat.app.AlertDialog;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FirstPageTest extends AppTest {

    private FirstPage launch(String versionName) {
        FirstPage page = Robolectric.buildActivity(FirstPage.class).setup().get();
        shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).versionName = versionName;
        return page;
    }

    private void splashEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    // Waits for the version check to let the spinner act, then picks `position`
    private void pick(FirstPage page, int position) throws Exception {
        Spinner type = page.findViewById(R.id.type);
        // The spinner gets its listener only once the version check passes, so its presence is the
        // signal to proceed.
        waitFor(() -> type.getOnItemSelectedListener() != null);
        type.getOnItemSelectedListener().onItemSelected(type, null, position, position);
    }

    @Test
    public void splashShowsHeadingsInHmanFontAndPleaseWait() {
        FirstPage page = launch("1.0");
        // Each of the three headings is checked for the bundled font family.
        for (int id : new int[]{R.id.head, R.id.head1, R.id.head3}) {
            TextView head = page.findViewById(id);
            assertEquals("hman.ttf", shadowOf(head.getTypeface()).getFontDescription().getFamilyName());
        }
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        // The progress dialog is already showing while the splash runs.
        assertEquals("Please Wait...", shadowOf(pd).getTitle());
    }

    // A text toast has its view on targetSdkVersion 29, as on a device; Robolectric's ShadowToast leaves it out
    @Implements(Toast.class)
    public static class ShadowTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Delegating to ShadowToast keeps the toast recorded for getTextOfLatestToast; the
            // added platform text view is what lets the test read the message color.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    /**
     * The custom toast shadow applies only to this test method.
     */
    @Test
    @Config(shadows = ShadowTextToast.class)
    public void offlineClosesDialogAndShowsRedToast() {
        FirstPage page = launch("1.0");
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline before the splash
        // ends.
        shadowOf(cm).setActiveNetworkInfo(null);
        splashEnds();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("इंटरनेट कनेक्शन तपासा...", ShadowToast.getTextOfLatestToast());
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(Color.RED, message.getCurrentTextColor());
    }

    @Test
    public void unknownVersionShowsUpdateDialogWhoseYesOpensStore() throws Exception {
        FirstPage page = launch("0.9");
        splashEnds();
        // Once the version reply arrives, the update dialog replaces the progress dialog as the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(dialog("अपडेट"), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixneren", store.getDataString());
        // The listener stays null, so no account type can be chosen while the version is outdated.
        assertEquals(null, ((Spinner) page.findViewById(R.id.type)).getOnItemSelectedListener());
    }

    @Test
    public void versionCheckFailureClosesDialogAndSaysSo() throws Exception {
        // Renaming the version table makes the check fail on the backend, which must show the
        // volley toast and close the dialog.
        withoutTable("version", () -> {
            launch("1.0");
            splashEnds();
            waitFor(() -> "volley error".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void customerOpensCustomerPage() throws Exception {
        FirstPage page = launch("1.0");
        splashEnds();
        // Position 1 opens the customer side.
        pick(page, 1);
        next(page, CustomerPage.class);
    }

    @Test
    public void shopkeeperOpensLoginUntilAShopIdIsSaved() throws Exception {
        FirstPage page = launch("1.0");
        splashEnds();
        pick(page, 2);
        next(page, ShopKeeperlogin.class);
        SQLiteDatabase db = page.openOrCreateDatabase("myDb", Context.MODE_PRIVATE, null);
        // ixneren exists by now because next() ran ShopKeeperlogin's onCreate; with a saved row,
        // picking position 2 skips the login and passes the saved id as the "id" extra.
        db.execSQL("INSERT INTO ixneren VALUES ('7')");
        pick(page, 2);
        assertEquals("7", next(page, ShopkeeperPage.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void backEndsTheApp() {
        FirstPage page = launch("1.0");
        SecurityManager before = System.getSecurityManager();
        // The replacement manager allows every permission, including restoring the old manager in
        // finally, but turns System.exit into a SecurityException that carries the status, so the
        // exit code is checked without stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            page.onBackPressed();
            fail("System.exit was not reached");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
