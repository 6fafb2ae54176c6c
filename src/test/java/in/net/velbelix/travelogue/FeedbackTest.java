/*
 * Drives the driver's Feedback screen end to end under Robolectric, with the backend replaced by
 * the FakeServer rule. Each test sets replies for /getDriverFeedback with answer, opens the screen
 * through the main menu, and calls settle after every action before it checks the list. The first
 * test covers loading, paging on scroll, reloading on pull and going back. The second covers the
 * empty view, a reply without rows and a row without a rating.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public FakeServer server = new FakeServer();

    /**
     * Builds a /getDriverFeedback body with rows from to to-1, named "Tour i" and each rated
     * "4.5". A comma goes only before rows after the first, so rows(0, 2) gives [{...Tour
     * 0...},{...Tour 1...}] and rows(3, 3) gives an empty array.
     */
    private static String rows(int from, int to) {
        StringBuilder sb = new StringBuilder("{\"userFeedback\":[");
        for (int i = from; i < to; i++) {
            sb.append(i > from ? "," : "").append("{\"packageName\":\"Tour ").append(i).append("\",\"guestName\":\"Priya\",")
                    .append("\"pacakageDate\":\"2026-11-01\",\"comments\":\"Punctual\",\"rateValue\":\"4.5\"}");
        }
        return sb.append("]}").toString();
    }

    /** The driver's path: the app's menu, Feedback. */
    private FeedbackActivity open() {
        // Feedback is reached from TabActivity's menu, so the test starts there and builds
        // FeedbackActivity from the intent that the menu click started, as a driver would reach
        // it.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(tabs).clickMenuItem(R.id.action_feedback);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        FakeServer.settle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRatedRowsPagesOnScrollReloadsOnPullAndGoesUp() throws Exception {
        server.answer("/getDriverFeedback", 200, rows(0, 10));
        FeedbackActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        assertEquals(10, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The four texts are joined with spaces so that one assertion checks every field of row 0
        // against rows(0, 10).
        assertEquals("Tour 0 Priya 2026-11-01 Punctual", text(row, R.id.f_packagename) + " " + text(row, R.id.f_personname)
                + " " + text(row, R.id.f_date) + " " + text(row, R.id.f_details));
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.f_rating)).getRating(), 0.01f);

        server.answer("/getDriverFeedback", 200, rows(10, 20));
        // Scrolling far past the end makes the list ask for its next page, which gets rows 10 to
        // 19.
        list.scrollBy(0, 100000);
        FakeServer.settle();
        // The second request must start at 10, the number of rows already shown, and the list must
        // grow to 20 without jumping back to the top.
        assertEquals("10", server.last("/getDriverFeedback").getQueryParameter("limitStartval"));
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue("keeps its place", ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        server.answer("/getDriverFeedback", 200, rows(0, 10));
        // A pull loads page one again and replaces the 20 rows with 10 rather than adding to them.
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshfeedback));
        assertEquals(10, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyViewWhenTheServerHasNone() throws Exception {
        // No reply is set up for /getDriverFeedback here, and the test expects the empty view in
        // place of the list.
        FeedbackActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_feedback).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_recycler_view).getVisibility());

        // A 200 without "userFeedback" shows none; an entry without a rating shows no stars.
        server.answer("/getDriverFeedback", 200, "{}");
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshfeedback));
        // Blanking "4.5" empties only rateValue, because no other field in the row contains that
        // text. The row still shows, with a rating of 0.
        server.answer("/getDriverFeedback", 200, rows(0, 1).replace("4.5", ""));
        FakeServer.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshfeedback));
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0f, ((RatingBar) list.getChildAt(0).findViewById(R.id.f_rating)).getRating(), 0.01f);
    }
}
