/*
 * Drives the package detail screen against FakeServer. Each test opens it with the Intent captured
 * from a tap on the Accepted tab, then checks what it shows and what it posts as the driver moves
 * a package through its statuses. In these tests the status codes run 2, 3, 4, 5, and the button's
 * label follows: "SET AS ACTIVE", "SET AS PICK UP", "SET AS DROP". The tests also cover the
 * starting kilometres kept per row in SharedPreferenceStore, the copy, back and home actions, and
 * the call-permission flow.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AcceptedDetailsTest {
    /**
     * The rule starts the local server and points the app's server URL at it before each test, and
     * stops it after.
     */
    @Rule
    public FakeServer server = new FakeServer();
    /**
     * The Intent that TabActivity started for the tapped row; details() reuses it, so every screen
     * opens on package 5.
     */
    Intent open;

    /** The driver's path: the app starts, the Accepted tab, the second row. */
    @Before
    public void setUp() throws Exception {
        // One requested package answers the Requests tab's load.
        server.answer("/getRequestedPackages", 200, FakeServer.requests(0, 1));
        server.answer("/changePackagesStatus", 200, "{}");
        // /getPackages answers with packages 4 and 5, so the Accepted list has two rows and the
        // tap below opens package 5 from row 1.
        answer("2");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(1, false);
        // Runs the queued loads so the Accepted list has its rows before one is tapped.
        FakeServer.settle();
        ((RecyclerView) tabs.findViewById(R.id.recycler_view_accepted)).getChildAt(1).performClick();
        open = shadowOf(tabs).getNextStartedActivity();
    }

    /**
     * Sets the reply for /getPackages, where only package 5's status varies. A test calls this
     * before a step that reloads, so the reload sees the new status.
     */
    private void answer(String status) {
        server.answer("/getPackages", 200, "{\"packageList\":[" + FakeServer.pkg("4", "2", "0") + ","
                + FakeServer.pkg("5", status, "0") + "]}");
    }

    private Accepted_Details details() {
        Accepted_Details activity = Robolectric.buildActivity(Accepted_Details.class, open).setup().get();
        // The detail load runs as an AsyncTask; settling ends it, so the views are filled when the
        // activity is returned.
        FakeServer.settle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the latest dialog's positive button, then lets the posting and reloading it starts
     * finish.
     */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeServer.settle();
    }

    @Test
    public void showsThePackageAndLabelsTheStatusButton() {
        Accepted_Details activity = details();
        View root = activity.findViewById(android.R.id.content);
        // The screen asks for the package by the ID stored from the tapped row, 5, not 4.
        assertEquals("5", server.last("/getPackages").getQueryParameter("packageId"));
        assertEquals("Tour 5", text(root, R.id.packagename1));
        // Both amounts are shown with a leading space and a prefix, e.g. "1500" becomes " Rs.
        // 1500".
        assertEquals(" Rs. 1500", text(root, R.id.packagerate1));
        assertEquals(" Adv: Rs. 500", text(root, R.id.packagerate2));
        assertEquals("Start :2027-01-02", text(root, R.id.startdate1));
        assertEquals("End :2027-01-04", text(root, R.id.enddate1));
        String[] shown = {text(root, R.id.packageBookingId1), text(root, R.id.vendername), text(root, R.id.PickupPlace1),
                text(root, R.id.DropPlace1), text(root, R.id.GuestName1), text(root, R.id.GuestPhoneNo1),
                text(root, R.id.NumberofPax1), text(root, R.id.Numberofdays1), text(root, R.id.requirements1),
                text(root, R.id.itinery1), text(root, R.id.vehicletype), text(root, R.id.arrivalDateTime)};
        assertEquals("TRV5 Coast Tours Kochi Munnar Priya 98470 3 2 None Day 1 SUV 07:30", String.join(" ", shown));
        Button status = activity.findViewById(R.id.status);
        // Status "2" labels the button for the first step.
        assertEquals("SET AS ACTIVE", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout1).getVisibility());

        // activeFlag "0" hides the button; at the drop step dropFlag decides instead.
        server.answer("/getPackages", 200, "{\"packageList\":[" + FakeServer.pkg("5", "2", "0")
                .replace("\"activeFlag\":\"1\"", "\"activeFlag\":\"0\"") + "]}");
        assertEquals(View.GONE, details().findViewById(R.id.status).getVisibility());
        // Status 4 with dropFlag "0" must hide the button too, although activeFlag stays "1".
        server.answer("/getPackages", 200, "{\"packageList\":[" + FakeServer.pkg("5", "4", "0")
                .replace("\"dropFlag\":\"1\"", "\"dropFlag\":\"0\"") + "]}");
        assertEquals(View.GONE, details().findViewById(R.id.status).getVisibility());
    }

    @Test
    public void anUnansweredLoadAlertsOnceAndAnAnswerWithoutPackagesShowsNone() {
        // Code 0 makes the server close the connection without a reply, so the load fails as on a
        // dropped network.
        server.answer("/getPackages", 0, "");
        details();
        assertEquals("Please Check Your Network Connection", text(dialog().getWindow().getDecorView(), android.R.id.message));

        // A reply that parses but has no packageList leaves the name field empty.
        server.answer("/getPackages", 200, "{}");
        assertEquals("", text(details().findViewById(android.R.id.content), R.id.packagename1));
    }

    @Test
    public void setAsActiveAsksStartingKmKeepsItForTheRowAndMovesToPickUp() {
        // Row 0 kept its km before.
        new SharedPreferenceStore(RuntimeEnvironment.getApplication()).setlistKM("[700]");
        Accepted_Details activity = details();
        activity.findViewById(R.id.status).performClick();
        ((EditText) dialog().findViewById(R.id.startingkm)).setText("1500");
        // Set before OK, so the reload that follows the status change sees status 3.
        answer("3");
        ok();
        Uri change = server.last("/changePackagesStatus");
        assertEquals("2", change.getQueryParameter("packageCurrentStatus"));
        assertEquals("3", change.getQueryParameter("packageChangeStatus"));
        assertEquals("5", change.getQueryParameter("packageId"));
        // The km goes at index 1, the row tapped in setUp. Index 0 keeps 700 and the place after
        // is filled with 0, so "[700]" plus 1500 becomes "[700,1500,0,...".
        assertTrue(new SharedPreferenceStore(activity).getlistKM().startsWith("[700,1500,0,"));
        // The label comes from the reloaded status 3.
        assertEquals("SET AS PICK UP", ((Button) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void setAsPickUpMovesToDrop() {
        answer("3");
        Accepted_Details activity = details();
        answer("4");
        // Pick-up posts at once, with no dialog to confirm.
        activity.findViewById(R.id.status).performClick();
        FakeServer.settle();
        Uri change = server.last("/changePackagesStatus");
        assertEquals("3", change.getQueryParameter("packageCurrentStatus"));
        assertEquals("4", change.getQueryParameter("packageChangeStatus"));
        assertEquals("SET AS DROP", ((Button) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void setAsDropNeedsTheKmThenPostsThemAndOpensTheTabs() {
        // The starting km as SET AS ACTIVE keeps it, at the row's place.
        new SharedPreferenceStore(RuntimeEnvironment.getApplication()).setlistKM("[0,1500,0]");
        answer("4");
        Accepted_Details activity = details();
        activity.findViewById(R.id.status).performClick();
        // The starting km field is filled from index 1 of the stored "[0,1500,0]", since the
        // screen was opened from row 1.
        assertEquals("1500", ((EditText) dialog().findViewById(R.id.startingkm1)).getText().toString());
        // OK with the ending and total km left blank must be refused.
        ok();
        assertEquals("Fields are Mandatory", text(dialog().getWindow().getDecorView(), android.R.id.message));
        // Nothing was posted, so the refused dialog leaves the package at status 4.
        assertTrue(server.posted("/changePackagesStatus").isEmpty());

        activity.findViewById(R.id.status).performClick();
        ((EditText) dialog().findViewById(R.id.endingkm)).setText("1700");
        ((EditText) dialog().findViewById(R.id.totalkm)).setText("200");
        answer("5");
        ok();
        Uri change = server.last("/changePackagesStatus");
        assertEquals("4", change.getQueryParameter("packageCurrentStatus"));
        assertEquals("5", change.getQueryParameter("packageChangeStatus"));
        // The three km values are posted with the status change; here 1700 - 1500 = 200, the total
        // typed in.
        assertEquals("1500 1700 200", change.getQueryParameter("startKM") + " "
                + change.getQueryParameter("endKM") + " " + change.getQueryParameter("totalKM"));
        // After the drop is accepted, the screen starts TabActivity.
        assertEquals(TabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyBackAndUp() {
        Accepted_Details activity = details();
        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the package's copyToClipboard text on the clipboard.
        assertEquals("Booking TRV5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        Accepted_Details other = details();
        // A second screen is needed because the first is already finishing after Back.
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void phoneTapAsksForCallPermissionThenCalls() {
        Accepted_Details activity = details();
        activity.findViewById(R.id.GuestPhoneNo1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Requesting a permission starts the system prompt as an activity; it is taken off the
        // queue so the checks below see only later starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The permission is granted in Robolectric as well as reported in the result, so the app
        // holds it when it starts the call.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the package's guestPhone.
        assertEquals("tel:98470", call.getDataString());
    }
}
