/*
 * Checks TabActivity's own setup: its three top tabs, the Feedback entry in its menu, the server
 * URL it keeps in SharedPreferenceStore and its alert when there is no network. The first test
 * drives FakeServer's before and after itself so that it covers only the launch. The second runs
 * without FakeServer and has Robolectric's ConnectivityManager report no active network.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void showsTheTabsAndItsMenuOpensFeedback() throws Exception {
        // FakeServer is a local object here instead of a rule, so the test reads the stored URL
        // before launch and checks after launch that the app kept it.
        FakeServer server = new FakeServer();
        server.before();
        String url = new SharedPreferenceStore(RuntimeEnvironment.getApplication()).getServerURL();
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        FakeServer.settle();
        server.after();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Requests", tabs.getTabAt(0).getText());
        assertEquals("Accepted", tabs.getTabAt(1).getText());
        assertEquals("History", tabs.getTabAt(2).getText());
        assertEquals(url, new SharedPreferenceStore(activity).getServerURL());

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartStoresServerUrlAndWithoutNetworkAlerts() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the launch show an alert. The message is compared ignoring
        // case.
        shadowOf(cm).setActiveNetworkInfo(null);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        FakeServer.settle();

        // With no FakeServer in place, the URL stored on first start must be the app's server_url
        // string resource.
        assertEquals(activity.getString(R.string.server_url), new SharedPreferenceStore(activity).getServerURL());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().equalsIgnoreCase("Please check your network connection"));
    }
}
