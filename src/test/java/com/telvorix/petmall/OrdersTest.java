/*
 * Covers order confirmation, the address list and form, payment, the order list, logistics and
 * invoices against TestServer, each under a buyer token chosen per test. open commits the token to
 * the "user" preferences before building the activity, with string extras given as key/value
 * pairs. next waits until the screen has launched something and consumes that intent. Flows that
 * cross screens build the next activity from that intent and hand its result back with
 * receiveResult, as the system would. Rows are found by a key's value rather than by position,
 * because actions change, move or remove them.
 */
package com.telvorix.petmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorix.common.util.HorizontalListView;
import com.telvorix.petmall.activity.addressInfoAct;
import com.telvorix.petmall.activity.addressListAct;
import com.telvorix.petmall.activity.invoiceAct;
import com.telvorix.petmall.activity.logisticsInfoAct;
import com.telvorix.petmall.activity.payWayAct;
import com.telvorix.petmall.activity.paySuccessAct;
import com.telvorix.petmall.activity.petOrderConfirmAct;
import com.telvorix.petmall.activity.petOrderListAct;
import com.telvorix.petmall.activity.videoPlayerAct;
import com.telvorix.petmall.adapter.logisticsAdapter;
import com.telvorix.petmall.adapter.petOrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation, addresses, pay, the order list, logistics and invoices (seed: testdata.json). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Extras come in pairs, so "id", "801" becomes id=801. An odd count throws at extras[i + 1].
     */
    private static <T extends Activity> T open(String token, Class<T> cls, String... extras) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView lv(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static JSONObject item(Activity a, int i) {
        return (JSONObject) lv(a).getAdapter().getItem(i);
    }

    /** The row of the order (or address) id in the list, or -1. */
    private static int row(Activity a, String key, String id) {
        // A missing adapter gives -1, like a missing id, so idleUntil can poll before the list
        // loads.
        ListAdapter ad = lv(a).getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) if (item(a, i).optString(key).equals(id)) return i;
        return -1;
    }

    private static View rowView(Activity a, int i) {
        return lv(a).getAdapter().getView(i, null, lv(a));
    }

    private static Intent next(Activity a, Class<?> cls) throws Exception {
        // Launches can follow a server answer, so the test waits with peek, which leaves the
        // intent queued, and then takes it.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void confirmShowsInsuredPricesAndCreatesTheOrderAsChosen() throws Exception {
        petOrderConfirmAct a = open("orders-buyer", petOrderConfirmAct.class, "id", "801");
        TestServer.idleUntil(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        // The buyer's default address has to be shown once the scroll view becomes visible.
        assertTrue(text(a, R.id.address).endsWith("Beijing, Road 8"));
        // 1000 + transport 300 (China) + insurance 5% + service 3%
        assertEquals("¥1380.00", text(a, R.id.total));
        // Turning insurance off removes 5% of the 1000 pet price: 1380 - 50 = 1330. Transport and
        // the 3% service charge stay.
        a.setInsurance(null);
        assertEquals("¥1330.00", text(a, R.id.total));
        assertEquals("¥0.00", text(a, R.id.insuranceprice));
        a.safepay(null);
        // The order must be created with insurance off, so the pay screen has to show 1330 and not
        // 1380.
        payWayAct pay = Robolectric.buildActivity(payWayAct.class, next(a, payWayAct.class)).setup().get();
        TestServer.idleUntil(() -> text(pay, R.id.amount).endsWith("¥ 1330.00"));
    }

    @Test
    public void confirmWithoutAddressAsksToAddOne() throws Exception {
        petOrderConfirmAct a = open("orders-noaddr", petOrderConfirmAct.class, "id", "802");
        TestServer.idleUntil(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        // Without any saved address, the select panel shows, paying is refused with the
        // chooseAddress toast, and choosing an address opens the form in add mode.
        assertEquals(View.VISIBLE, a.findViewById(R.id.addressSelectPanel).getVisibility());
        a.safepay(null);
        assertEquals(a.getString(R.string.chooseAddress), ShadowToast.getTextOfLatestToast());
        a.chooseAddress(null);
        Intent add = next(a, addressInfoAct.class);
        assertEquals("add", add.getStringExtra("type"));
        addressInfoAct f = Robolectric.buildActivity(addressInfoAct.class, add).setup().get();
        ((EditText) f.findViewById(R.id.name)).setText("Petr");
        ((EditText) f.findViewById(R.id.phone)).setText("9160000802");
        ((TextView) f.findViewById(R.id.country)).setText("Russia");
        ((EditText) f.findViewById(R.id.address)).setText("Omsk, Street 2");
        f.save(null);
        TestServer.idleUntil(f::isFinishing);
        // Hands the form's result to the confirm screen, which must then show the address panel
        // and reprice the order: 1000 + 900 + 50 + 30 = 1980.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        // the new address's country prices the order: 1000 + transport 900 (Russia) + 5% + 3%
        TestServer.idleUntil(() -> text(a, R.id.total).equals("¥1980.00"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.addressPanel).getVisibility());
    }

    /** Fills the form, saves, and hands the answer back to the list as the system would. */
    private static void save(addressListAct list, Intent request, String name) throws Exception {
        addressInfoAct f = Robolectric.buildActivity(addressInfoAct.class, request).setup().get();
        ((EditText) f.findViewById(R.id.name)).setText(name);
        ((EditText) f.findViewById(R.id.phone)).setText("9160000999");
        ((TextView) f.findViewById(R.id.country)).setText("Russia");
        ((EditText) f.findViewById(R.id.address)).setText("Kazan, Street 5");
        f.save(null);
        TestServer.idleUntil(f::isFinishing);
        // The form must mark its result with refresh "true" before it finishes.
        assertEquals("true", shadowOf(f).getResultIntent().getStringExtra("refresh"));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(f).getResultIntent());
    }

    @Test
    public void addressesAddEditSetDefaultAndDelete() throws Exception {
        // An empty form must be refused with the name tip. Adding Petr makes the count n + 1,
        // renaming to Pavel must replace that row, and deleting it brings the count back to n.
        addressListAct a = open("orders-addr", addressListAct.class);
        TestServer.idleUntil(() -> lv(a).getAdapter() != null);
        int n = lv(a).getAdapter().getCount();
        a.add(null);
        Intent add = next(a, addressInfoAct.class);
        addressInfoAct empty = Robolectric.buildActivity(addressInfoAct.class, add).setup().get();
        empty.save(null);
        assertEquals(empty.getString(R.string.ord_name_tip), ShadowToast.getTextOfLatestToast());
        save(a, add, "Petr");
        TestServer.idleUntil(() -> row(a, "name", "Petr") >= 0);
        assertEquals(n + 1, lv(a).getAdapter().getCount());
        WidgetsTest.assertRecycledRowShows(lv(a).getAdapter(), lv(a), 0, 1);

        // The row view is built fresh from the adapter, so the click goes through the adapter's
        // own edit handler, which must pass the stored country on.
        rowView(a, row(a, "name", "Petr")).findViewById(R.id.edit).performClick();
        Intent edit = next(a, addressInfoAct.class);
        assertEquals("Russia", edit.getStringExtra("country"));
        save(a, edit, "Pavel");
        TestServer.idleUntil(() -> row(a, "name", "Pavel") >= 0);
        assertEquals(-1, row(a, "name", "Petr"));

        rowView(a, row(a, "name", "Pavel")).findViewById(R.id.isDefault).performClick();
        // The row is looked up again on each poll because setting the default can reorder the
        // list.
        TestServer.idleUntil(() -> item(a, row(a, "name", "Pavel")).optString("isDefault").equals("1"));
        rowView(a, row(a, "name", "Pavel")).findViewById(R.id.del).performClick();
        TestServer.idleUntil(() -> row(a, "name", "Pavel") < 0);
        assertEquals(n, lv(a).getAdapter().getCount());
    }

    @Test
    public void orderSelectReturnsTheTappedAddressAndBackReturnsNone() throws Exception {
        // Leaving orderSelect with back must return refresh "false". Tapping a row must finish the
        // screen and return that address's id, name, country and address.
        addressListAct back = open("orders-buyer", addressListAct.class, "type", "orderSelect");
        TestServer.idleUntil(() -> lv(back).getAdapter() != null);
        back.onBackPressed();
        assertEquals("false", shadowOf(back).getResultIntent().getStringExtra("refresh"));
        addressListAct a = open("orders-buyer", addressListAct.class, "type", "orderSelect");
        TestServer.idleUntil(() -> lv(a).getAdapter() != null);
        lv(a).performItemClick(null, 0, 0);
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(a.isFinishing());
        assertEquals("true", result.getStringExtra("refresh"));
        assertEquals("8011", result.getStringExtra("addressId"));
        assertEquals("Olga China Beijing, Road 8", result.getStringExtra("name") + " "
                + result.getStringExtra("country") + " " + result.getStringExtra("address"));
    }

    @Test
    public void payLeavesTheOrderUnpaidAndShowsItsStatus() throws Exception {
        // 500 + 300 transport + 15 service (3% of 500) = 815; this order has no insurance.
        payWayAct a = open("orders-buyer", payWayAct.class, "orderId", "8101");
        // 500 + transport 300 + service 3%, no insurance
        TestServer.idleUntil(() -> text(a, R.id.amount).equals("Amount: ¥ 815.00"));
        // Payment does not complete here: the toast reports it, and the status screen opened next
        // must show the order as Unpaid with its amount and receiver.
        a.pay(null);
        Intent status = next(a, paySuccessAct.class);
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        paySuccessAct s = Robolectric.buildActivity(paySuccessAct.class, status).setup().get();
        TestServer.idleUntil(() -> s.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        assertEquals("Unpaid", text(s, R.id.status));
        assertEquals(s.getString(R.string.addaddressinfo01) + "：Olga", text(s, R.id.name));
        assertTrue(text(s, R.id.amount).endsWith("¥ 815.00"));
    }

    @Test
    public void eachOrderStatusShowsItsPanelAndVideosPlay() throws Exception {
        petOrderListAct a = open("orders-buyer", petOrderListAct.class, "type", "all");
        TestServer.idleUntil(() -> lv(a).getAdapter().getCount() > 0);
        // The two arrays are parallel, so status i maps to panels[i]: "-1" shows status4, and "4"
        // shares status1 with "1". For each row, exactly that one panel may be visible.
        String[] statuses = {"0", "1", "2", "3", "-1", "4"};
        int[] panels = {R.id.status0, R.id.status1, R.id.status2, R.id.status3, R.id.status4, R.id.status1};
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < lv(a).getAdapter().getCount(); i++) {
            String status = item(a, i).getString("status");
            int shown = panels[java.util.Arrays.asList(statuses).indexOf(status)];
            View v = rowView(a, i);
            for (int p : panels) assertEquals(status, p == shown, v.findViewById(p).getVisibility() == View.VISIBLE);
            seen.add(status);
        }
        // All six statuses must occur in the seed, so every branch of the row layout is exercised.
        assertEquals(6, seen.size());
        // Order 8106 shows its video strip, and tapping the first video opens the player with that
        // video's path.
        View received = rowView(a, row(a, "orderId", "8106"));
        assertEquals(View.VISIBLE, received.findViewById(R.id.horizontalScrollView1).getVisibility());
        HorizontalListView videos = received.findViewById(R.id.videoarr);
        videos.getAdapter().getView(0, null, videos).performClick();
        assertTrue(next(a, videoPlayerAct.class).getStringExtra("video").endsWith("/img/v1.mp4"));
        // an entry without its fields leaves no panel of the order whose row it reuses; no entries empty the list
        petOrderAdapter orders = (petOrderAdapter) lv(a).getAdapter();
        View unpaid = rowView(a, row(a, "orderId", "8101"));
        orders.refresh(new JSONArray().put(new JSONObject().put("orderId", "x")));
        assertEquals(View.GONE, orders.getView(0, unpaid, lv(a)).findViewById(R.id.status0).getVisibility());
        orders.refresh(null);
        assertEquals(0, lv(a).getCount());
    }

    @Test
    public void cancelAfterOkAndConfirmReceiptChangeTheStatus() throws Exception {
        // Cancelling 8102 must first ask with a dialog and change the status to -1 only after OK.
        // Confirming receipt of 8105 must set its status to 1.
        petOrderListAct a = open("orders-buyer", petOrderListAct.class, "type", "all");
        TestServer.idleUntil(() -> row(a, "orderId", "8102") >= 0);
        rowView(a, row(a, "orderId", "8102")).findViewById(R.id.cancelOrder).performClick();
        assertEquals("Cancel this order?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestServer.idleUntil(() -> item(a, row(a, "orderId", "8102")).getString("status").equals("-1"));
        rowView(a, row(a, "orderId", "8105")).findViewById(R.id.confirmReceipt).performClick();
        TestServer.idleUntil(() -> item(a, row(a, "orderId", "8105")).getString("status").equals("1"));
    }

    @Test
    public void logisticsTypeListsOnlyShippedOrders() throws Exception {
        // The logistics type switches the list to logisticsAdapter and lists only status 3 orders.
        // The check button passes the order id on.
        petOrderListAct a = open("orders-buyer", petOrderListAct.class, "type", "logistics");
        TestServer.idleUntil(() -> row(a, "orderId", "8104") >= 0);
        assertTrue(lv(a).getAdapter() instanceof logisticsAdapter);
        for (int i = 0; i < lv(a).getAdapter().getCount(); i++) assertEquals("3", item(a, i).getString("status"));
        rowView(a, row(a, "orderId", "8104")).findViewById(R.id.checkTheLogistics).performClick();
        assertEquals("8104", next(a, logisticsInfoAct.class).getStringExtra("orderId"));
    }

    @Test
    public void logisticsShowsEveryEntryNewestFirstWithSeparators() throws Exception {
        logisticsInfoAct a = open("orders-buyer", logisticsInfoAct.class, "orderId", "8104", "petId", "810");
        TestServer.idleUntil(() -> lv(a).getAdapter() != null);
        // Four entries alternate with three separator rows that have no content view, which makes
        // 7 rows. Entry rows sit at even positions, newest first: i=0 shows Step 4 and i=6 shows
        // Step 1, because the step is 4 - i / 2.
        assertEquals(7, lv(a).getAdapter().getCount());
        WidgetsTest.assertRecycledRowShows(lv(a).getAdapter(), lv(a), 0, 1);
        for (int i = 0; i < 7; i++) {
            TextView content = rowView(a, i).findViewById(R.id.content);
            if (i % 2 == 1) assertNull(content);
            else assertEquals("Step " + (4 - i / 2), content.getText().toString());
        }
    }

    @Test
    public void invoiceNeedsAChoiceThenTheChosenLeaveTheList() throws Exception {
        invoiceAct a = open("orders-buyer", invoiceAct.class);
        TestServer.idleUntil(() -> lv(a).getAdapter().getCount() >= 2);
        // Applying with nothing selected gives the invoice tip. After both rows are tapped,
        // applying must remove both from the list and toast the request.
        a.apply(null);
        assertEquals(a.getString(R.string.ord_invoice_tip), ShadowToast.getTextOfLatestToast());
        String first = item(a, 0).getString("orderId"), second = item(a, 1).getString("orderId");
        lv(a).performItemClick(null, 0, 0);
        lv(a).performItemClick(null, 1, 1);
        a.apply(null);
        TestServer.idleUntil(() -> row(a, "orderId", first) < 0 && row(a, "orderId", second) < 0);
        assertEquals("Invoice requested", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ru")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backFitsOnOneLineBesideTheTitle() throws Exception {
        // Every screen is opened in Russian with native graphics, so text is really measured. The
        // extras "type", "all" go to all of them, including screens that never read them.
        Class<?>[] screens = {petOrderListAct.class, logisticsInfoAct.class, petOrderConfirmAct.class, payWayAct.class,
                paySuccessAct.class, invoiceAct.class, addressListAct.class, addressInfoAct.class};
        for (Class<?> cls : screens) {
            // asSubclass gives open a Class of Activity, which its type bound needs.
            Activity a = open("orders-buyer", cls.asSubclass(Activity.class), "type", "all");
            // The bar is the first child of the first child of the content root's first child. Its
            // first child must be the back label, and its second child, the title, must start at
            // or after the label's right edge.
            ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            bar = (ViewGroup) bar.getChildAt(0);
            TextView back = (TextView) bar.getChildAt(0);
            assertEquals("Назад", back.getText().toString());
            assertEquals(cls.getSimpleName(), 1, back.getLineCount());
            assertTrue(bar.getChildAt(1).getLeft() >= back.getRight());
        }
    }
}
