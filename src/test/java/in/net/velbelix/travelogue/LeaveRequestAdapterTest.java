/*
 * Checks leave_requestadapter in isolation, without an activity: it creates one view holder, binds
 * it to two Leavelist entries in turn and then removes a row. Binding the same holder twice shows
 * that each bind sets the delete icon's visibility again instead of keeping the last value. The
 * adapter works on the list it was given, so removeItem shows up in the caller's list.
 */
package in.net.velbelix.travelogue;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaveRequestAdapterTest {

    /**
     * Builds a Leavelist with a from date, a to date and an index, which the row shows as its
     * text.
     */
    private static Leavelist leave(String from, String to, int index) {
        Leavelist leave = new Leavelist();
        leave.setFromdate(from);
        leave.setTodate(to);
        leave.setToindex(index);
        return leave;
    }

    @Test
    public void rowsShowDatesAndDeleteIconUnlessADateIsEmptyAndRemoveDropsARow() {
        List<Leavelist> leaves = new ArrayList<>();
        leaves.add(leave("2027-01-02", "2027-01-04", 1));
        leaves.add(leave("2027-02-01", "", 2));
        leave_requestadapter adapter = new leave_requestadapter(leaves);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        leave_requestadapter.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("2027-01-02", holder.t_fromdate.getText().toString());
        assertEquals("2027-01-04", holder.t_todate.getText().toString());
        assertEquals("1", holder.t_index.getText().toString());
        assertEquals(View.VISIBLE, holder.im_delete.getVisibility());
        // The second entry has an empty to date, so the same holder must now hide the delete icon
        // that it showed for row 0.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.im_delete.getVisibility());
        assertEquals("2027-02-01", holder.t_fromdate.getText().toString());
        assertEquals("", holder.t_todate.getText().toString());
        assertEquals("2", holder.t_index.getText().toString());

        // After removeItem(0), the list the test built starts with the February entry.
        adapter.removeItem(0);
        assertEquals(1, adapter.getItemCount());
        assertEquals("2027-02-01", leaves.get(0).getFromdate());
    }
}
