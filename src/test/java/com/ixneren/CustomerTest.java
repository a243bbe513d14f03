/*
 * Covers the customer side: the ward spinner on CustomerPage, the shop list and search on
 * OtherHomePage, navigation between them and their dialogs. Before every test, setup empties and
 * refills the ward and shop tables, so each test starts from three ward rows and five shops, and
 * exactly two of those shops should appear for ward one. Helpers build each activity and wait for
 * the backend's reply before the test asserts, since replies arrive asynchronously.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends AppTest {
    /**
     * The city given to all shops but one, and sent by shopsOf as the "city" extra.
     */
    private static final String LATUR = "लातूर";

    @Before
    public void wardsAndShops() throws Exception {
        sql("DELETE FROM gpcitylist");
        // Position 0 is the entry the page refuses, so the spinner counts 3 and ward one sits at
        // position 1.
        sql("INSERT INTO gpcitylist VALUES ('----Select----'), ('प्रभाग 1'), ('प्रभाग 2')");
        sql("DELETE FROM gpshopdetails");
        // Only the first two should list for ward one: one is in that ward and one is in "All";
        // the others differ by ward, by status "zero" or by city.
        shop("किराणा घर", "प्रभाग 1", "one", "Grocery", LATUR);
        shop("Milk Dairy", "All", "one", "DAIRY", LATUR);
        shop("Far Shop", "प्रभाग 2", "one", "Grocery", LATUR);
        shop("Closed Shop", "प्रभाग 1", "zero", "Grocery", LATUR);
        shop("Pune Shop", "प्रभाग 1", "one", "Grocery", "पुणे");
    }

    private static void shop(String shopname, String area, String status, String category, String city) throws Exception {
        // Owner, mobile, description and address are fixed; the five arguments bind to the
        // placeholders in the order shopname, city, area, category, status.
        sql("INSERT INTO gpshopdetails (shopname, name, mobile, city, area, description, category, address, status)"
                + " VALUES (?, 'Owner', '9876543210', ?, ?, 'दूध व किराणा', ?, 'Main Road', ?)",
                shopname, city, area, category, status);
    }

    private CustomerPage customerPage() throws Exception {
        CustomerPage page = Robolectric.buildActivity(CustomerPage.class).setup().get();
        Spinner area = page.findViewById(R.id.area);
        // Waits until the ward reply has filled the spinner, so no test reads an empty adapter.
        waitFor(() -> area.getCount() > 0);
        return page;
    }

    private void choose(CustomerPage page, int position) {
        Spinner area = page.findViewById(R.id.area);
        // Calls the listener directly, with a null view and the position as id, so the choice
        // takes effect without a layout pass.
        area.getOnItemSelectedListener().onItemSelected(area, null, position, position);
    }

    private OtherHomePage shopsOf(String area, int expected) throws Exception {
        Intent intent = new Intent().putExtra("city", LATUR).putExtra("area", area);
        OtherHomePage page = Robolectric.buildActivity(OtherHomePage.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // waitFor fails the test if the count never reaches expected, so this wait is also the
        // count assertion.
        waitFor(() -> list.getAdapter().getItemCount() == expected);
        return page;
    }

    // The shop names the list shows, laid out tall enough for every row
    private static List<String> shown(OtherHomePage page) {
        RecyclerView list = page.findViewById(R.id.list);
        // The 10000 px height makes the RecyclerView lay out every row, since it only creates
        // child views for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.shop)).getText().toString());
        }
        // Natural order makes the result independent of bind order; Latin names sort before
        // Devanagari ones, so Milk Dairy comes first.
        names.sort(null);
        return names;
    }

    @Test
    public void wardsComeFromTheBackend() throws Exception {
        Spinner area = customerPage().findViewById(R.id.area);
        assertEquals(3, area.getCount());
        assertEquals("प्रभाग 1", area.getItemAtPosition(1));
    }

    @Test
    public void backendFailureShowsVolleyError() throws Exception {
        // With the table renamed, the ward request fails, and this must surface as the volley
        // toast with the progress dialog closed.
        withoutTable("gpcitylist", () -> {
            Robolectric.buildActivity(CustomerPage.class).setup();
            waitFor(() -> "volley error".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void noWardsStillClosesTheDialog() throws Exception {
        // An empty table yields an empty list, and the dialog must still close.
        sql("DELETE FROM gpcitylist");
        Robolectric.buildActivity(CustomerPage.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nextNeedsAWardThenOpensItsShops() throws Exception {
        CustomerPage page = customerPage();
        page.GoNextPageClick(null);
        // Next with nothing chosen and next with position 0 give the same toast and start nothing;
        // reset clears the first toast so that the second check sees a fresh one.
        assertEquals("आपले प्रभाग क्रमांक निवडा", ShadowToast.getTextOfLatestToast());
        choose(page, 0);
        ShadowToast.reset();
        page.GoNextPageClick(null);
        assertEquals("आपले प्रभाग क्रमांक निवडा", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        choose(page, 1);
        page.GoNextPageClick(null);
        Intent next = next(page, OtherHomePage.class).getIntent();
        assertEquals(LATUR, next.getStringExtra("city"));
        assertEquals("प्रभाग 1", next.getStringExtra("area"));
    }

    @Test
    public void backAsksBeforeLeavingForFirstPage() throws Exception {
        CustomerPage page = customerPage();
        page.onBackPressed();
        // Back and the BackPress button open the same exit dialog: the negative button stays on
        // the page, and the positive one opens FirstPage.
        click(dialog("बाहेर"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(page).getNextStartedActivity());
        page.BackPress(null);
        click(dialog("बाहेर"), AlertDialog.BUTTON_POSITIVE);
        next(page, FirstPage.class);
    }

    @Test
    public void shopsOfTheCityInTheWardOrAllThatAreOpen() throws Exception {
        assertEquals(List.of("Milk Dairy", "किराणा घर"), shown(shopsOf("प्रभाग 1", 2)));
        // An area containing an apostrophe must still match only its own shop plus the one in
        // "All".
        shop("Collector's Canteen", "Collector's Office", "one", "Grocery", LATUR);
        assertEquals(List.of("Collector's Canteen", "Milk Dairy"), shown(shopsOf("Collector's Office", 2)));
    }

    @Test
    public void shopListAsksForNoShopkeeperCredentials() throws Exception {
        // Renaming the credential columns makes any query that names them fail, so the list still
        // loading two shops shows that the query never asks for them.
        sql("ALTER TABLE gpshopdetails RENAME COLUMN username TO username_off, RENAME COLUMN password TO password_off");
        try {
            shopsOf("प्रभाग 1", 2);
        } finally {
            sql("ALTER TABLE gpshopdetails RENAME COLUMN username_off TO username, RENAME COLUMN password_off TO password");
        }
    }

    @Test
    public void searchNarrowsByAnyFieldInAnyCaseAndClearingShowsAll() throws Exception {
        OtherHomePage page = shopsOf("प्रभाग 1", 2);
        EditText search = page.findViewById(R.id.search);
        // "dairy" matches through a case-insensitive search on name or category; the full
        // Devanagari name narrows the list to its own shop, and empty text restores both.
        search.setText("dairy");
        assertEquals(List.of("Milk Dairy"), shown(page));
        search.setText("किराणा घर");
        assertEquals(List.of("किराणा घर"), shown(page));
        search.setText("");
        assertEquals(List.of("Milk Dairy", "किराणा घर"), shown(page));
    }

    @Test
    public void backFromShopsOpensCustomerPage() throws Exception {
        OtherHomePage page = shopsOf("प्रभाग 1", 2);
        page.onBackPressed();
        next(page, CustomerPage.class);
        page.BackPress(null);
        next(page, CustomerPage.class);
    }

    @Test
    public void aboutAndTermsDialogsCloseOnYes() throws Exception {
        CustomerPage customer = customerPage();
        customer.PolicyRead(null);
        // Titles are compared exactly, double spaces included.
        AlertDialog about = dialog("App  बदल");
        click(about, AlertDialog.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
        OtherHomePage shops = shopsOf("प्रभाग 1", 2);
        shops.ShowPolicyClick(null);
        AlertDialog terms = dialog("अटी व नियम");
        click(terms, AlertDialog.BUTTON_POSITIVE);
        assertFalse(terms.isShowing());
        shops.PolicyRead1(null);
        AlertDialog about1 = dialog("App  बद्दल");
        click(about1, AlertDialog.BUTTON_POSITIVE);
        assertFalse(about1.isShowing());
    }

    @Test
    public void refreshLoadsThePageAgain() throws Exception {
        CustomerPage customer = customerPage();
        sql("INSERT INTO gpcitylist VALUES ('प्रभाग 3')");
        // Refresh starts a new instance of the same activity, which must reload and show the added
        // ward, so the count becomes 4.
        customer.RefreshClick(null);
        Spinner area = next(customer, CustomerPage.class).findViewById(R.id.area);
        waitFor(() -> area.getCount() == 4);

        OtherHomePage shops = shopsOf("प्रभाग 1", 2);
        shop("New Shop", "प्रभाग 1", "one", "Grocery", LATUR);
        // Likewise, the refreshed shop list must pick up the shop added after the first load,
        // giving three rows.
        shops.RefreshClick(null);
        RecyclerView list = next(shops, OtherHomePage.class).findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
