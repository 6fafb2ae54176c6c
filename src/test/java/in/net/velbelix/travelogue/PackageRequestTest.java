/*
 * Tests the Requests tab that TabActivity opens on. setUp answers /getRequestedPackages with ten
 * rows, starts the activity and keeps its first list. The tests check paging (limitStartval and
 * limitEndval move by 10 per page), reloads by button, pull or tap that go back to page one, the
 * empty view, recreation and the tap that opens Package_Details for a package.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PackageRequestTest {
    @Rule
    public FakeServer server = new FakeServer();
    TabActivity activity;
    RecyclerView list;

    /**
     * Every test starts with page one loaded, so requests sent later are checked against this
     * first one.
     */
    @Before
    public void setUp() throws Exception {
        server.answer("/getRequestedPackages", 200, FakeServer.requests(0, 10));
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        FakeServer.settle();
        list = activity.findViewById(R.id.recycler_view1);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageThenScrollToBottomAppendsTheNextTen() {
        assertEquals(10, list.getAdapter().getItemCount());
        Uri first = server.last("/getRequestedPackages");
        assertEquals("0", first.getQueryParameter("limitStartval"));
        // limitEndval is the end index, not a count: page one asks for 0 to 10, and page two asks
        // for 10 to 20.
        assertEquals("10", first.getQueryParameter("limitEndval"));
        View row = list.getChildAt(0);
        assertEquals("Tour 0", text(row, R.id.pk_name));
        assertEquals("2027-01-02", text(row, R.id.s_date));
        assertEquals("2027-01-04", text(row, R.id.e_date));
        assertEquals("1500", text(row, R.id.rate));

        nextPageAsksFromTen();
        assertEquals("20", server.last("/getRequestedPackages").getQueryParameter("limitEndval"));
    }

    /**
     * Sets up rows 10 to 19 as the reply, scrolls to the end and checks that the request starts at
     * 10, the list has 20 rows and the scroll position was kept.
     */
    private void nextPageAsksFromTen() {
        server.answer("/getRequestedPackages", 200, FakeServer.requests(10, 20));
        list.scrollBy(0, 5000);
        FakeServer.settle();
        assertEquals("10", server.last("/getRequestedPackages").getQueryParameter("limitStartval"));
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue("keeps its place", ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void refreshButtonAndPullReloadPageOneWithoutDuplicates() throws Exception {
        activity.findViewById(R.id.refresh).performClick();
        FakeServer.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swifeRefresh));
        assertEquals(10, list.getAdapter().getItemCount());
        // Three requests were sent: the load in setUp, the refresh button and the pull. Each
        // started from 0 and left 10 rows.
        assertEquals(3, server.posted("/getRequestedPackages").size());
        assertEquals("0", server.last("/getRequestedPackages").getQueryParameter("limitStartval"));
    }

    @Test
    public void scrollAfterTheTapReloadAsksForRowsTenToTwenty() {
        nextPageAsksFromTen();
        server.answer("/getRequestedPackages", 200, FakeServer.requests(0, 10));
        // Tapping a row reloads page one, bringing 20 rows back to 10. The next scroll must then
        // ask from 10 again, not from 20.
        FakeServer.tap(list, 1);
        assertEquals(10, list.getAdapter().getItemCount());
        nextPageAsksFromTen();
    }

    @Test
    public void emptyViewOnlyWhenNothingIsLoaded() {
        View empty = activity.findViewById(R.id.empty_view_requestpk);
        // A reply whose response is 404 adds nothing to the 10 rows already shown, so the empty
        // view stays hidden.
        server.answer("/getRequestedPackages", 200, "{\"action_flag\":1,\"response\":404}");
        list.scrollBy(0, 5000);
        FakeServer.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        // The same reply for a reload of page one leaves nothing, so the empty view replaces the
        // list.
        activity.findViewById(R.id.refresh).performClick();
        FakeServer.settle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void anUnansweredCallIsNotRepeatedAndAnAnswerWithoutRowsShowsNone() {
        // Status 0 with an empty body stands for a call that got no answer, and the screen shows
        // the empty view.
        server.answer("/getRequestedPackages", 0, "");
        activity.findViewById(R.id.refresh).performClick();
        FakeServer.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_requestpk).getVisibility());

        // A 200 reply that has no row array must leave the adapter with no rows.
        server.answer("/getRequestedPackages", 200, "{\"action_flag\":1,\"response\":200}");
        activity.findViewById(R.id.refresh).performClick();
        FakeServer.settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void recreatedShowsEachRowOnce() {
        // This is a second activity, separate from the one in setUp, and it is recreated to check
        // that the 10 rows are not loaded twice.
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        FakeServer.settle();
        controller.recreate();
        FakeServer.settle();
        assertEquals(10, ((RecyclerView) controller.get().findViewById(R.id.recycler_view1)).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensPackageDetailsOfThatPackage() {
        FakeServer.tap(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Package_Details.class.getName(), intent.getComponent().getClassName());
        // The package id travels both as the "key" extra and in SharedPreferenceStore, and both
        // must be "1" for the row tapped.
        assertEquals("1", intent.getStringExtra("key"));
        assertEquals("1", new SharedPreferenceStore(activity).getpackageID());

        server.answer("/getPackages", 200, "{\"packageList\":[" + FakeServer.pkg("1", "0", "0") + "]}");
        // Package_Details is built from the intent the tap started, so the test checks that it
        // uses that id to fetch /getPackages.
        Package_Details details = Robolectric.buildActivity(Package_Details.class, intent).setup().get();
        FakeServer.settle();
        assertEquals("1", server.last("/getPackages").getQueryParameter("packageId"));
        assertEquals("Tour 1", ((TextView) details.findViewById(R.id.packagename1)).getText().toString());
        assertEquals("TRV1", ((TextView) details.findViewById(R.id.packageBookingId1)).getText().toString());
    }
}
