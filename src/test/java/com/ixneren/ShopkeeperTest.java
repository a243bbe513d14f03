/*
 * Covers the shopkeeper side: login, the order list, and the order page with its image, delivery
 * update, directions, call permission and about dialog. Setup seeds one shop with a known username
 * and password and reads back its generated id. It gives that shop two orders, one without an
 * image and one whose image path is served by the same backend, and adds one order for another
 * shop id. orderPage opens ViewDetailsOrderPage with the "id" and "time" extras that
 * ShopkeeperPage sends, and waits for the details text before returning.
 */
package com.ixneren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

public class ShopkeeperTest extends AppTest {
    /**
     * The two orders' timestamps double as the "time" keys; WITH_IMAGE is the later one, so it
     * lists first.
     */
    private static final String PLAIN = "2026-12-01 10:00:00", WITH_IMAGE = "2026-12-02 11:00:00";
    /**
     * Generated by the database, so setup reads it back instead of fixing it.
     */
    private String shopId;

    @Before
    public void shopWithOrders() throws Exception {
        // Picasso's shared instance takes its context from this provider, so the image tests need
        // it set up first.
        Robolectric.setupContentProvider(PicassoProvider.class); // the system starts the manifest's provider on a device
        sql("DELETE FROM gpshopdetails");
        sql("DELETE FROM gporders");
        sql("INSERT INTO gpshopdetails (shopname, description, username, password, status) VALUES ('किराणा घर', '', 'ram', 'secret', 'one')");
        shopId = query("SELECT id FROM gpshopdetails");
        order(shopId, "सीता", PLAIN, "");
        order(shopId, "Gita", WITH_IMAGE, "https://backend.example/img/order.png");
        // Id 999 is expected to differ from the seeded shop's id, so this order must never appear
        // in that shop's list.
        order("999", "Other", "2026-12-03 09:00:00", "");
    }

    private static void order(String shop, String name, String time, String image) throws Exception {
        // Mobile, address, description and remark are fixed, and every order starts as Pending.
        sql("INSERT INTO gporders (shopid, nameC, mobileC, addressC, descriptionC, remarkC, image, timestamp, status)"
                + " VALUES (?, ?, '9000000001', 'Ganj Golai', '2 kg साखर', 'लवकर', ?, ?, 'Pending')", shop, name, image, time);
    }

    private static String query(String sql) throws Exception {
        try (Connection c = Backend.db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            // Only the first row's first column is read; an empty result makes getString throw, so
            // callers pass queries that return one row.
            rs.next();
            return rs.getString(1);
        }
    }

    private ViewDetailsOrderPage orderPage(String time) throws Exception {
        Intent intent = new Intent().putExtra("id", shopId).putExtra("time", time);
        ViewDetailsOrderPage page = Robolectric.buildActivity(ViewDetailsOrderPage.class, intent).setup().get();
        AutoCompleteTextView details = page.findViewById(R.id.details);
        // Non-empty details mean the order reply has been bound.
        waitFor(() -> details.getText().length() > 0);
        return page;
    }

    private ShopKeeperlogin login(String user, String pass) {
        ShopKeeperlogin page = Robolectric.buildActivity(ShopKeeperlogin.class).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText(user);
        ((EditText) page.findViewById(R.id.password)).setText(pass);
        // LoginClick does not use its View, so null is passed.
        page.LoginClick(null);
        return page;
    }

    @Test
    public void loginWithTheRightPairSavesTheShopAndOpensItsOrders() throws Exception {
        ShopKeeperlogin page = login("ram", "secret");
        // peek leaves the intent queued for next() to consume and check.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(shopId, next(page, ShopkeeperPage.class).getIntent().getStringExtra("id"));
        // The id must also be the first row of the local table that FirstPage reads.
        Cursor c = page.openOrCreateDatabase("myDb", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM ixneren", null);
        assertTrue(c.moveToFirst());
        assertEquals(shopId, c.getString(0));
    }

    @Test
    public void wrongPairOrEmptyFieldToastsAndStays() throws Exception {
        // The empty password is refused locally, so its toast appears at once; the wrong pair
        // needs the backend reply, hence the wait.
        ShopKeeperlogin empty = login("ram", "");
        assertEquals("युजरनेम व पासवर्ड टाका", ShadowToast.getTextOfLatestToast());
        ShopKeeperlogin wrong = login("ram", "wrong");
        waitFor(() -> "चुकीचे युजरनेम किंवा पासवर्ड".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void ordersOfTheShopAreListedAndATapOpensOne() throws Exception {
        ShopkeeperPage page = Robolectric.buildActivity(ShopkeeperPage.class, new Intent().putExtra("id", shopId)).setup().get();
        ListView list = page.findViewById(R.id.list);
        // Two rows, not three: the other shop's order is left out by the shop id.
        waitFor(() -> list.getCount() == 2);
        assertTrue(list.getItemAtPosition(0).toString().startsWith("Gita\n" + WITH_IMAGE));
        // Tapping position 1, the older order, must send PLAIN as "time".
        list.performItemClick(null, 1, 1);
        Intent order = next(page, ViewDetailsOrderPage.class).getIntent();
        assertEquals(shopId, order.getStringExtra("id"));
        assertEquals(PLAIN, order.getStringExtra("time"));
    }

    @Test
    public void orderShowsItsDetailsAndTheCameraWhenItHasNoImage() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        String details = ((AutoCompleteTextView) page.findViewById(R.id.details)).getText().toString();
        assertTrue(details.contains("Name : सीता"));
        assertTrue(details.contains("Order deatils  : 2 kg साखर"));
        assertTrue(details.contains("Status : Pending"));
        ImageView image = page.findViewById(R.id.imageView);
        // With an empty image field the page shows the camera drawable, recognised by the shadow
        // bitmap's resource description.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        String bitmap = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
        assertTrue(bitmap.startsWith("Bitmap for resource:com.ixneren:drawable/camera"));
    }

    @Test
    public void orderImageLoadsThroughPicasso() throws Exception {
        AtomicInteger fetched = new AtomicInteger();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        // Serves the app's logo as a real PNG at the seeded image URL's path on the same HTTPS
        // server, counting each request.
        backend.createContext("/img/order.png", ex -> {
            fetched.incrementAndGet();
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        ImageView image = orderPage(WITH_IMAGE).findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Exactly one fetch shows that Picasso loaded the image once from the backend.
        assertEquals(1, fetched.get());
    }

    @Test
    public void deliveryYesMarksTheOrderDeliveredAndNoLeavesIt() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        page.DeliveryClick(null);
        // The negative button sends nothing, so the status is checked at once and must still be
        // Pending.
        click(dialog("डिलेव्हरी स्टेटस"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Pending", query("SELECT status FROM gporders WHERE nameC = 'सीता'"));
        page.DeliveryClick(null);
        click(dialog("डिलेव्हरी स्टेटस"), AlertDialog.BUTTON_POSITIVE);
        // After yes, the test expects the success toast, the row marked Delivered with a non-empty
        // rectime, the other order untouched, and a restarted page showing the new status.
        waitFor(() -> "Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Delivered", query("SELECT status FROM gporders WHERE nameC = 'सीता'"));
        assertFalse(query("SELECT rectime FROM gporders WHERE nameC = 'सीता'").isEmpty());
        assertEquals("Pending", query("SELECT status FROM gporders WHERE nameC = 'Gita'"));
        AutoCompleteTextView details = next(page, ViewDetailsOrderPage.class).findViewById(R.id.details);
        waitFor(() -> details.getText().toString().contains("Status : Delivered"));
    }

    @Test
    public void deliveryFailureIsToldNotHidden() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        // The table is renamed only after the page has loaded, so it is the delivery update that
        // fails, and it must show the volley toast.
        withoutTable("gporders", () -> {
            page.DeliveryClick(null);
            click(dialog("डिलेव्हरी स्टेटस"), AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> "volley error".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    // The device's geocoder: it knows the order's address
    @Implements(Geocoder.class)
    public static class ShadowLaturGeocoder {
        /**
         * The max argument is ignored; at most one address is returned.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(18.4);
            address.setLongitude(76.57);
            // Only the seeded order's address gets a coordinate, so a wrong address string finds
            // no match.
            return name.equals("Ganj Golai") ? List.of(address) : List.of();
        }
    }

    @Test
    @Config(shadows = ShadowLaturGeocoder.class)
    public void directionsOpenMapsAtTheGeocodedAddress() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        page.DirectUs(null);
        // The lookup completes asynchronously, so the test waits for the started activity.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent maps = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // After loc:, the data begins with the geocoded latitude and longitude joined by a comma.
        assertTrue(maps.getDataString().startsWith("http://maps.google.com/maps?q=loc:18.4,76.57"));
    }

    @Test
    public void callAsksForThePermissionThenCallsTheCustomer() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        page.CallUs(null);
        // Without the permission, the page requests CALL_PHONE, and the intent it starts must not
        // be a call.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(page).getNextStartedActivity().getAction());
        // Granting the permission at the application level lets the second call go through to the
        // order's mobile as a tel: URI.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.CallUs(null);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000001", call.getDataString());
    }

    @Test
    public void backReturnsToTheOrders() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        page.BackPress(null);
        // Back must finish the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutClosesOnYes() throws Exception {
        ViewDetailsOrderPage page = orderPage(PLAIN);
        page.PolicyRead1(null);
        AlertDialog about = dialog("घरपोच App बद्दल");
        click(about, AlertDialog.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
    }
}
