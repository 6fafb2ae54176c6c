package in.net.velbelix.travelogue;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The tests' server, on this machine, as a JUnit rule: each call answers what the test filled in, and every posted
 * form is kept. Starting it stores its address as the app's server URL and runs the app's
 * AsyncTasks in turn, so that settle() ends each load.
 */
class FakeServer extends ExternalResource {
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    final Map<String, Integer> codes = new ConcurrentHashMap<>();
    final List<Uri> posts = new ArrayList<>();
    private HttpServer server;
    private int tasks;

    @Override
    protected void before() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String call = exchange.getRequestURI().getPath();
            Uri post = Uri.parse(call + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (posts) {
                posts.add(post);
            }
            // An answer for "call?name=value" is for the posts with that field, before the call's own.
            for (String key : codes.keySet()) {
                Uri uri = Uri.parse(key);
                String name = uri.getQueryParameterNames().isEmpty() ? null : uri.getQueryParameterNames().iterator().next();
                if (name != null && uri.getPath().equals(call) && uri.getQueryParameter(name).equals(post.getQueryParameter(name))) {
                    call = key;
                }
            }
            // Code 0: the call reaches the server, which closes it unanswered.
            if (codes.getOrDefault(call, 404) == 0) {
                exchange.close();
                return;
            }
            byte[] body = bodies.getOrDefault(call, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(codes.getOrDefault(call, 404), body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // Bounded, so that a load that retries without end fails the test instead.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++tasks > 100) throw new IllegalStateException("more than 100 loads");
            task.run();
        });
        new SharedPreferenceStore(RuntimeEnvironment.getApplication())
                .setServerURL("http://localhost:" + server.getAddress().getPort());
    }

    void answer(String call, int code, String body) {
        codes.put(call, code);
        bodies.put(call, body);
    }

    /** The forms posted to one call, oldest first. */
    List<Uri> posted(String call) {
        List<Uri> list = new ArrayList<>();
        synchronized (posts) {
            for (Uri uri : posts) {
                if (uri.getPath().equals(call)) list.add(uri);
            }
        }
        return list;
    }

    Uri last(String call) {
        List<Uri> list = posted(call);
        return list.get(list.size() - 1);
    }

    /** A package as /getPackages gives it; rows of the other calls take the fields they read. */
    static String pkg(String id, String status, String cancelFlag) {
        return "{\"packageId\":\"" + id + "\",\"packageTitle\":\"Tour " + id + "\",\"packageAmount\":\"1500\","
                + "\"advanceToDriver\":\"500\",\"packageStartDate\":\"2027-01-02\",\"packageCloseDate\":\"2027-01-04\","
                + "\"packageTravelAgentName\":\"Coast Tours\",\"packageBookingId\":\"TRV" + id + "\",\"pickupPlace\":\"Kochi\","
                + "\"dropPlace\":\"Munnar\",\"guestName\":\"Priya\",\"guestPhone\":\"98470\",\"noOfDays\":\"2\","
                + "\"specialRequirements\":\"None\",\"noOfPax\":\"3\",\"package_Itinery\":\"Day 1\",\"packageStatus\":\"" + status + "\","
                + "\"vehicleType\":\"SUV\",\"arrivalDateTime\":\"07:30\",\"activeFlag\":\"1\",\"dropFlag\":\"1\","
                + "\"copyToClipboard\":\"Booking TRV" + id + "\",\"cancelFlag\":\"" + cancelFlag + "\"}";
    }

    /** /getRequestedPackages' rows from..to-1, as pkg(id, "0", "0") gives them. */
    static String requests(int from, int to) {
        StringBuilder sb = new StringBuilder("{\"action_flag\":1,\"response\":200,\"packageList\":[");
        for (int i = from; i < to; i++) sb.append(i > from ? "," : "").append(pkg(String.valueOf(i), "0", "0"));
        return sb.append("]}").toString();
    }

    /** A finger's tap on a list's row. */
    static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A pull-to-refresh: what the layout calls once the user's pull is far enough. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
