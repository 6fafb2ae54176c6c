/*
 * Checks the Accepted tab's list against FakeServer, which serves package 5 at status 2 with
 * cancelFlag "1" and package 6 at status 3 with cancelFlag "0". The tests check which rows show a
 * cancel button and that a row tap stores the package and row before opening the detail screen.
 * They also check that a cancel posts a change back to status 0 and that the list reloads only
 * when the server accepts it.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcceptedListTest {
    @Rule
    public FakeServer server = new FakeServer();
    TabActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server.answer("/getPackages", 200, "{\"packageList\":[" + FakeServer.pkg("5", "2", "1") + ","
                + FakeServer.pkg("6", "3", "0") + "]}");
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1, false);
        FakeServer.settle();
        list = activity.findViewById(R.id.recycler_view_accepted);
    }

    @Test
    public void rowsShowCancelForFlagOneAndATapOpensDetails() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cancel).getVisibility());
        // Only cancelFlag "1" shows the cancel button; row 1's "0" hides it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.cancel).getVisibility());

        list.getChildAt(1).performClick();
        SharedPreferenceStore sharedPref = new SharedPreferenceStore(activity);
        assertEquals("6", sharedPref.getpackageID());
        // The row number is stored as text, "1" for the second row.
        assertEquals("1", sharedPref.getpkrow());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Accepted_Details.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void cancelPostsBackToRequestsAndReloadsOnlyWhenAccepted() {
        // Counts the loads so far, so a reload shows as the count going up by one.
        int loads = server.posted("/getPackages").size();
        // A 409 answer is a refused change; the list must not reload after it.
        server.answer("/changePackagesStatus", 409, "{}");
        list.getChildAt(0).findViewById(R.id.cancel).performClick();
        FakeServer.settle();
        Uri change = server.last("/changePackagesStatus");
        assertEquals("5", change.getQueryParameter("packageId"));
        assertEquals("2", change.getQueryParameter("packageCurrentStatus"));
        // Cancelling moves the package from its status, 2, back to 0.
        assertEquals("0", change.getQueryParameter("packageChangeStatus"));
        assertEquals(loads, server.posted("/getPackages").size());

        server.answer("/changePackagesStatus", 200, "{}");
        server.answer("/getPackages", 200, "{\"packageList\":[" + FakeServer.pkg("6", "3", "0") + "]}");
        list.getChildAt(0).findViewById(R.id.cancel).performClick();
        FakeServer.settle();
        assertEquals(loads + 1, server.posted("/getPackages").size());
        // The reload now returns only package 6, so one row is left.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
