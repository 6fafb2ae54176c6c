/*
 * Tests the History tab of TabActivity, whose inner pager holds a Pending Payments list and a
 * Payout Details list. Both are loaded from /getPackageHistory, with paymentStatus "1" for pending
 * and "2" for payouts. Replies are set with server.answer, and tests count the requests that were
 * sent to check which lists reloaded. The tests cover paging on scroll and its start offset after
 * other lists have moved, the reload on pull and on the refresh button, the rupee formatting of
 * rows, recreation and the empty views.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule
    public FakeServer server = new FakeServer();
    TabActivity activity;

    /** Rows from..to-1 of /getPackageHistory; row 2 has no paid amount yet. */
    private static String rows(int from, int to) {
        StringBuilder sb = new StringBuilder("{\"packageList\":[");
        for (int i = from; i < to; i++) {
            sb.append(i > from ? "," : "").append("{\"packageId\":\"").append(i).append("\",\"packageTitle\":\"Tour ").append(i)
                    .append("\",\"packageBookingId\":\"TRV").append(i).append("\",\"packageAmount\":\"1500\",\"paidAmount\":")
                    .append(i == 2 ? "null" : "\"1000\"").append(",\"advanceAmount\":\"500\",\"balnceAmount\":\"0\",")
                    .append("\"packageStartDate\":\"2027-01-02\",\"packageCloseDate\":\"2027-01-04\",\"paidDate\":\"2026-12-01\",")
                    .append("\"travelCommission\":12,\"penaltyAmount\":\"50\"}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Moves the main pager to index 2, History, without animation, then settles so that both
     * history lists finish their first load.
     */
    private void start() {
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2, false);
        FakeServer.settle();
    }

    /**
     * Counts the /getPackageHistory requests sent with this paymentStatus, so a test can check
     * that an action added exactly one load.
     */
    private int loads(String paymentStatus) {
        int n = 0;
        for (Uri post : server.posted("/getPackageHistory")) {
            if (post.getQueryParameter("paymentStatus").equals(paymentStatus)) n++;
        }
        return n;
    }

    /**
     * Scrolls to the row and settles first, because findViewHolderForAdapterPosition finds a
     * holder only for rows that are laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        list.scrollToPosition(row);
        FakeServer.settle();
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsBothTabsAndRefreshReloads() {
        start();
        TabLayout tabs = activity.findViewById(R.id.tabLayout_history);
        assertEquals("Pending Payments", tabs.getTabAt(0).getText());
        assertEquals("Payout Details", tabs.getTabAt(1).getText());
        // Counts are taken after start, so each later assertion isolates the loads caused by one
        // refresh click.
        int payouts = loads("2"), pending = loads("1");
        activity.findViewById(R.id.refresh_history).performClick();
        FakeServer.settle();
        assertEquals(payouts + 1, loads("2"));
        assertEquals(pending + 1, loads("1"));

        ((ViewPager) activity.findViewById(R.id.container_history)).setCurrentItem(1, false);
        FakeServer.settle();
        pending = loads("1");
        activity.findViewById(R.id.refresh_history).performClick();
        FakeServer.settle();
        assertEquals(pending + 1, loads("1"));
    }

    @Test
    public void pendingShowsRupeesPagesOnScrollAndReloadsOnPull() throws Exception {
        server.answer("/getPackageHistory?paymentStatus=1", 200, rows(0, 10));
        start();
        RecyclerView list = activity.findViewById(R.id.recycler_view_pending);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Tour 0", text(list, 0, R.id.pkname));
        assertEquals(" Paid Amt    : Rs.1000", text(list, 0, R.id.paid_amount));
        assertEquals("Bal Amt     : Rs.0", text(list, 0, R.id.bal_amount));
        assertEquals("Commission Amt: Rs.12", text(list, 0, R.id.commission));
        assertEquals("Drop        : 2027-01-04", text(list, 0, R.id.end_date));
        // Row 2's null paidAmount is shown as "Rs.0.00". Its penalty is also expected as
        // "Rs.0.00", even though its penaltyAmount is "50".
        assertEquals(" Paid Amt    : Rs.0.00", text(list, 2, R.id.paid_amount));
        assertEquals("Penalty Amt : Rs.0.00", text(list, 2, R.id.penalty));

        nextPendingPageAsksFromTen();
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh_pendinghistory));
        // The pull asks again from 0 and leaves 10 rows, not 20 or 30.
        assertEquals("0", server.last("/getPackageHistory").getQueryParameter("limitStartval"));
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * Checks that the pending list has 10 rows and that scrolling to the end asks for rows from 10
     * and keeps its place. It ends by setting page one back up as the reply, so that the next
     * reload in the caller gets 10 rows.
     */
    private void nextPendingPageAsksFromTen() {
        RecyclerView list = activity.findViewById(R.id.recycler_view_pending);
        assertEquals(10, list.getAdapter().getItemCount());
        server.answer("/getPackageHistory?paymentStatus=1", 200, rows(10, 20));
        list.scrollBy(0, 100000);
        FakeServer.settle();
        assertEquals("10", server.last("/getPackageHistory").getQueryParameter("limitStartval"));
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue("keeps its place", ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        server.answer("/getPackageHistory?paymentStatus=1", 200, rows(0, 10));
    }

    @Test
    public void pendingPagesFromTenAfterRequestsScrolledAndAfterPayouts() {
        // The Requests list is paged to its second page first, to check that this does not move
        // the pending list's start offset off 10.
        server.answer("/getRequestedPackages", 200, FakeServer.requests(0, 10));
        server.answer("/getPackageHistory?paymentStatus=1", 200, rows(0, 10));
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        FakeServer.settle();
        server.answer("/getRequestedPackages", 200, FakeServer.requests(10, 20));
        ((RecyclerView) activity.findViewById(R.id.recycler_view1)).scrollBy(0, 5000);
        FakeServer.settle();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2, false);
        FakeServer.settle();
        nextPendingPageAsksFromTen();

        ViewPager history = activity.findViewById(R.id.container_history);
        // Showing Payouts and then Pending again reloads Pending. Scrolling up before that reply
        // is handled must not change the offset that the next page uses.
        history.setCurrentItem(1, false);
        history.setCurrentItem(0, false);
        ((RecyclerView) activity.findViewById(R.id.recycler_view_pending)).scrollBy(0, -300); // before the rows are back
        FakeServer.settle();
        nextPendingPageAsksFromTen();
    }

    @Test
    public void payoutShowsTheFirstFiveInRupees() throws Exception {
        server.answer("/getPackageHistory?paymentStatus=2", 200, rows(0, 5));
        start();
        Uri post = server.last("/getPackageHistory");
        assertEquals("2", post.getQueryParameter("paymentStatus"));
        // The payout list asks for only 5 rows at a time, and limitEndval carries that 5.
        assertEquals("5", post.getQueryParameter("limitEndval"));
        RecyclerView list = activity.findViewById(R.id.recycler_view_payout);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Paid Amt   : Rs.1000", text(list, 0, R.id.paid_amount));
        assertEquals("Paid Date   : 2026-12-01", text(list, 0, R.id.paid_date));
        assertEquals("Commission Amt: Rs.12", text(list, 0, R.id.paid_commission));
        assertEquals("Paid Amt   : Rs.0.00", text(list, 2, R.id.paid_amount));
        // Row 2 is expected with an empty paid date, even though its paidDate field is set.
        assertEquals("Paid Date   : ", text(list, 2, R.id.paid_date));

        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh_payouthistory));
        assertEquals(5, list.getAdapter().getItemCount());

        // Shown again, it reloads; the list scrolls before the rows are back.
        ViewPager history = activity.findViewById(R.id.container_history);
        // Showing the payout page again reloads it. A scroll that comes before the reply arrives
        // must not add rows, so the count stays at 5.
        history.setCurrentItem(1, false);
        FakeServer.settle();
        history.setCurrentItem(0, false);
        history.setCurrentItem(1, false);
        list.scrollBy(0, 300);
        FakeServer.settle();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void recreatedOnHistoryShowsItsPagesAndEachRowOnce() {
        server.answer("/getPackageHistory?paymentStatus=1", 200, rows(0, 10));
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.container)).setCurrentItem(2, false);
        FakeServer.settle();
        // After recreate, the pending list must be visible again with 10 rows, not 20, which would
        // mean a duplicated load.
        controller.recreate();
        FakeServer.settle();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_pending);
        assertTrue(list.isShown());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyViewsWhenTheServerHasNone() throws Exception {
        // No reply is set up for /getPackageHistory here, and the test expects both empty views in
        // place of both lists.
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_pendingpk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view_pending).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view_payout).getVisibility());

        // A 200 without "packageList" shows no rows either.
        server.answer("/getPackageHistory", 200, "{}");
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh_pendinghistory));
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh_payouthistory));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_pending)).getAdapter().getItemCount());
    }
}
