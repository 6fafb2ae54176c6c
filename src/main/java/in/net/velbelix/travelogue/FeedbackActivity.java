/*
 * Shows feedback entries from /getDriverFeedback in a RecyclerView, loaded ten at a time. onCreate
 * stores 10 as the paging limit in SharedPreferenceStore and posts the first window, 0 to 10.
 * Scrolling down to the end calls loadNextDataFromApi, which raises the stored limit by 10 and
 * posts the next window, while a swipe refresh resets the limit, clears feedbackList and posts 0
 * to 10 again. Every request runs an AsyncFeedback, whose onPostExecute appends the parsed entries
 * to feedbackList, the list the adapter was built with, and switches between the list and the
 * empty view.
 */
package in.net.velbelix.travelogue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.net.velbelix.travelogue.NetworkCheck.CheckConnectivity;
import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity{

    SharedPreferenceStore sharedPref;
    private feedbackadapter feedback_Adapter;
    /**
     * Result of the latest connectivity check; onCreate, the refresh listener and
     * loadNextDataFromApi each set it just before deciding whether to post.
     */
    Boolean conn = false;
    CheckConnectivity check;
    List<feedbackdata> feedbackList;
    RecyclerView recyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page size and the starting value of the stored limit; the first-load and refresh queries
     * write "0" and "10" literally rather than reading it.
     */
    int limit = 10;
    TextView emptyView;
    /**
     * Reassigned to a new object for each parsed entry, so after a load it holds the last one.
     */
    feedbackdata feedbackdata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setTitle("Feedback");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        check = new CheckConnectivity();
        conn = check.checkNow(FeedbackActivity.this);

        feedbackList = new ArrayList<>();
        sharedPref = new SharedPreferenceStore(FeedbackActivity.this);
        // The stored limit marks the end of the last window requested; loadNextDataFromApi reads
        // and advances it.
        sharedPref.setlimit(limit);
        sharedPref.setflag("false");

        emptyView = (TextView) findViewById(R.id.empty_view_feedback);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(FeedbackActivity.this, DividerItemDecoration.VERTICAL));
        feedback_Adapter = new feedbackadapter(feedbackList);
        recyclerView.setAdapter(feedback_Adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Fires only on a downward scroll that leaves the list unable to move further
                    // down; a positive argument to canScrollVertically asks about the downward
                    // direction.
                    if (!recyclerView.canScrollVertically(130)) {

                        loadNextDataFromApi();
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshfeedback);
        // implement setOnRefreshListener event on SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // start download
                        sharedPref.setlimit(limit);

                        // The stored limit was just reset to 10, so the next scroll load asks for
                        // 10 to 20 again; the list is cleared before posting so the refreshed
                        // first page is not appended after the old entries, and the notify removes
                        // the rows at once.
                        feedbackList.clear();
                        feedback_Adapter.notifyDataSetChanged();
                        conn = check.checkNow(FeedbackActivity.this);
                        if (conn) {
                            // Same fields and first window as the initial load in onCreate.
                            Uri.Builder builder = new Uri.Builder()
                                    .appendQueryParameter("OS", "ANDROID")
                                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                                    .appendQueryParameter("userName", sharedPref.getusername())
                                    .appendQueryParameter("userID", sharedPref.getuserID())
                                    .appendQueryParameter("appName", "Travelogue")
                                    .appendQueryParameter("versionNumber", "1.0.5")
                                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                                    .appendQueryParameter("limitStartval", "0")
                                    .appendQueryParameter("limitEndval", "10");

                            String query = builder.build().getEncodedQuery();
                            new AsyncFeedback(query).execute();

                        } else {
                            // Offline, the list stays cleared and only an alert is shown.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    FeedbackActivity.this);

                            builder.setTitle("Alert!");
                            builder.setMessage("Please check your network connection");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.create().show();

                        }

                    }
                }
        );

        // The list is still empty here; entries come from AsyncFeedback.
        feedback_Adapter.notifyDataSetChanged();

        // Uses the check made near the top of onCreate.
        if (conn) {
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "ANDROID")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("limitStartval", "0")
                    .appendQueryParameter("limitEndval", "10");

            String query = builder.build().getEncodedQuery();
            new AsyncFeedback(query).execute();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);

            builder.setTitle("Alert!");
            builder.setMessage("Please Check Your Network Connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        }

    }

    private void loadNextDataFromApi() {
        // Example: with the stored limit at 10 this becomes 20 and the request asks for 10 to 20;
        // the next call asks for 20 to 30. The limit is stored before the connectivity check, so
        // it advances even when offline.
        int lim = sharedPref.getlimit();
        lim = lim+10;
        sharedPref.setlimit(lim);
        // Nothing in feedbackList has changed at this point, so this redraw shows the same rows.
        feedback_Adapter.notifyDataSetChanged();
        conn = check.checkNow(FeedbackActivity.this);
        if (conn) {

            // Only the window bounds differ from the first-load query: limitStartval is lim-10 and
            // limitEndval is lim.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "ANDROID")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("limitStartval", String.valueOf(lim-10))
                    .appendQueryParameter("limitEndval", String.valueOf(lim));

            String query = builder.build().getEncodedQuery();
            new AsyncFeedback(query).execute();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    FeedbackActivity.this);
            builder.setTitle("Alert!");
            builder.setMessage("Please check your network connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    /**
     * The action bar Up button, enabled in onCreate, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One POST per instance, given a query already encoded by onCreate, onRefresh or
     * loadNextDataFromApi; yields the body on HTTP 200, otherwise null.
     */
    class AsyncFeedback extends AsyncTask<Object, Object, String> {
        String query;
        InputStream inputStream;
        HttpURLConnection urlConnection;
        byte[] outputBytes;
        ProgressDialog progressDialog;
        /**
         * Set only inside the try; when an exception is thrown before that, it keeps its default
         * null, which doInBackground returns.
         */
        String ResponseData;

        public AsyncFeedback(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(FeedbackActivity.this, "Loading...",
                    "Please Wait");
        }

        @Override
        protected String doInBackground(Object... params) {
            try {

                URL url = new URL(sharedPref.getServerURL()+"/getDriverFeedback");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only the connect phase has a 7000 ms limit; no read timeout is set.
                urlConnection.setConnectTimeout(7000);
                outputBytes = query
                        .getBytes("UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close();
                // The status is read after the body is written, which is when the response becomes
                // available.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Buffered and handed to convertStreamToString, which closes it.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    ResponseData = convertStreamToString(inputStream);
                } else
                    ResponseData=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResponseData;
        }

        @Override
        protected void onPostExecute(String ResponseData) {
            // Dismissed first, so the dialog closes whatever the outcome.
            progressDialog.dismiss();
            System.out.println("feedback::::"+ResponseData);
            // A failed load keeps what is already shown: with no entries the empty view appears,
            // otherwise the list stays, so a failed next page leaves earlier pages in place.
            if (ResponseData == null)
            {
                if (feedbackList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                // Any non-null body shows the list, even if it parses to no entries.
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // OutputData only feeds the log line after the loop.
                String OutputData = "";
                try {
                    JSONObject jsonResponse = new JSONObject(ResponseData);
                    // A missing userFeedback key throws here, so no entries are added and the
                    // notify below is skipped.
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("userFeedback");

                    int lengthJsonArr = jsonMainNode.length();
                    for (int i = 0; i < lengthJsonArr; i++) {
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                        String packageName = jsonChildNode.getString("packageName").toString();
                        String guestName = jsonChildNode.getString("guestName").toString();
                        // Read under the key spelled "pacakageDate"; any of these getString calls
                        // throws on a missing key, which ends the loop with the entries added
                        // before it left in feedbackList.
                        String packageDate = jsonChildNode.getString("pacakageDate").toString();
                        String comments = jsonChildNode.getString("comments").toString();
                        // Read below with optDouble, but the call still throws when the key is
                        // absent, so every entry must carry it.
                        jsonChildNode.getString("rateValue");

                        OutputData += " packageName           : " + packageName
                                + " guestName      : "
                                + guestName
                                + " pacakageDate                : "
                                + packageDate + " -------------------------------------------------- ";

                        feedbackdata = new feedbackdata();
                        feedbackdata.setPackageName(packageName);
                        feedbackdata.setPersonName(guestName);
                        feedbackdata.setdate(packageDate);
                        feedbackdata.setfeedbackDetails(comments);
                        // rateValue is a number or a numeric string such as "4.5"; an empty or
                        // other value shows as no rating.
                        feedbackdata.setRating((float) jsonChildNode.optDouble("rateValue", 0));
                        // Appended, not replaced: a refresh relies on onRefresh having cleared the
                        // list first.
                        feedbackList.add(feedbackdata);


                    }

                    // The adapter shows feedbackList itself: a new page appears after the entries
                    // already loaded, and the list keeps its place.
                    feedback_Adapter.notifyDataSetChanged();
                    System.out.println("output.........." + OutputData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stops the swipe spinner on this branch as on the null branch, whether or not
                // parsing succeeded.
                mSwipeRefreshLayout.setRefreshing(false);
            }


        }

        /**
         * Reads the whole stream line by line with InputStreamReader's default charset, adding
         * "\n" after each line. On an IOException it returns what was read so far, and the stream
         * is closed in the finally block either way.
         */
        private String convertStreamToString(InputStream is) {

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }

    }
}
