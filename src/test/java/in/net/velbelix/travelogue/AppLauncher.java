package in.net.velbelix.travelogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its launcher does, in Robolectric, against the server at the app's server_url
 * (stubs/server.py), and prints the rows that the first tab shows. Not a test: the README's start
 * command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The loads run one after another, so that the first ones have ended once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view1);
        RecyclerView.Adapter adapter = list.getAdapter();
        System.out.println("== " + activity.getTitle() + ", tab Requests: " + adapter.getItemCount() + " rows");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            LinearLayout row = (LinearLayout) holder.itemView;
            StringBuilder line = new StringBuilder("== ");
            for (int c = 0; c < row.getChildCount(); c++) {
                line.append(((TextView) row.getChildAt(c)).getText()).append(c + 1 < row.getChildCount() ? " | " : "");
            }
            System.out.println(line);
        }
    }
}
