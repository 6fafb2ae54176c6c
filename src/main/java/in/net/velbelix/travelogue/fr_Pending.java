/*
 * Loads the signed-in user's pending package payments from the server in pages of ten rows and
 * shows them in a scrolling list. Each load builds a form-encoded query from stored user and
 * device values and runs an AsyncLoad_pending task that POSTs it. The task parses the JSON reply
 * into packagelist rows and appends them to pending_list, which the adapter shows directly. The
 * stored paging end in SharedPreferenceStore ties the loads together: first-page loads reset it to
 * 10, and each scroll to the bottom reads it, asks for the next ten and stores the new end.
 */
package in.net.velbelix.travelogue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class fr_Pending extends Fragment {

    /**
     * Bound to pending_list once in onCreateView, so a change to that list shows only after a
     * notify call on this adapter.
     */
    private pk_pendingadapter pending_Adapter;
    /**
     * Replaced with a new object for each parsed row, so rows already in the list are not changed
     * by later ones.
     */
    packagelist packagelist_pending;
    /**
     * The one list the adapter reads. It is cleared before first-page reloads and appended to by
     * every completed load.
     */
    List<packagelist> pending_list;
    SharedPreferenceStore sharedPref;
    CheckConnectivity check;
    private RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Holds the latest result of checkNow. It is refreshed before every load so each request
     * reflects the connection at that moment.
     */
    Boolean conn = false;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Both the page size and the first stored paging end. The first-page queries hard-code 0 to 10
     * to match it.
     */
    int limit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fr_pending, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view_pendingpk);
        sharedPref = new SharedPreferenceStore(getActivity());
        sharedPref.setflag("false");
        check=new CheckConnectivity();
        conn=check.checkNow(getActivity());
        // Stores 10 as the paging end before any load, so the first scroll load asks for 10 to 20.
        sharedPref.setlimit(limit);
        pending_list = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_pending);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        pending_Adapter = new pk_pendingadapter(pending_list);
        recyclerView.setAdapter(pending_Adapter);

        conn=check.checkNow(getActivity());
        // The first page always asks for rows 0 to 10. A page's start is the end of the one before
        // it.
        if(conn) {
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "Android")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("paymentStatus", "1")
                    .appendQueryParameter("limitStartval", "0")
                    .appendQueryParameter("limitEndval", "10");

            System.out.println(sharedPref.getdeviceInfo());

            String query = builder.build().getEncodedQuery();
            // Returns at once. The reply is handled later on the main thread in onPostExecute,
            // which appends to pending_list.
            new AsyncLoad_pending(query).execute();
        }
        else
        {AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
            builder.setTitle("Alert!");
            builder.setMessage("Please check your network connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) { // only when scrolling down
                    // Only the sign of the direction counts here, so 130 asks whether the list can
                    // still scroll downward.
                    if (!recyclerView.canScrollVertically(130)) {
                        // reached the bottom: load the next page
                        loadNextDataFromApi();
                    }
                }
            }
        });

        //Initializing swipe refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh_pendinghistory);

        //Initializing onRefresh listener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload the first page from the server
                sharedPref.setlimit(limit);
                pending_Adapter.notifyDataSetChanged();
                // Drops earlier pages so the reloaded first page replaces them instead of being
                // appended after them.
                pending_list.clear();
                conn=check.checkNow(getActivity());
                if(conn) {
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("OS", "Android")
                            .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                            .appendQueryParameter("userName", sharedPref.getusername())
                            .appendQueryParameter("userID", sharedPref.getuserID())
                            .appendQueryParameter("appName", "Travelogue")
                            .appendQueryParameter("versionNumber", "1.0.5")
                            .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                            .appendQueryParameter("paymentStatus", "1")
                            .appendQueryParameter("limitStartval", "0")
                            .appendQueryParameter("limitEndval", "10");

                    System.out.println(sharedPref.getdeviceInfo());

                    String query = builder.build().getEncodedQuery();
                    new AsyncLoad_pending(query).execute();
                }
                else
                {AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Alert!");
                    builder.setMessage("Please check your network connection");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false until onCreateView has built the view, so check and sharedPref are
        // set before this runs. A view not laid out yet (a recreated one) has its first page
        // loading from onCreateView.
        if (isVisible() && isVisibleToUser && getView().isLaidOut()) {

            // Resets the paging end so that after this reload the next scroll asks for 10 to 20
            // again.
            sharedPref.setlimit(limit);
            pending_list.clear();
            pending_Adapter.notifyDataSetChanged();
            conn=check.checkNow(getActivity());
            if(conn) {
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("OS", "Android")
                        .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                        .appendQueryParameter("userName", sharedPref.getusername())
                        .appendQueryParameter("userID", sharedPref.getuserID())
                        .appendQueryParameter("appName", "Travelogue")
                        .appendQueryParameter("versionNumber", "1.0.5")
                        .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                        .appendQueryParameter("paymentStatus", "1")
                        .appendQueryParameter("limitStartval", "0")
                        .appendQueryParameter("limitEndval", "10");

                String query = builder.build().getEncodedQuery();
                new AsyncLoad_pending(query).execute();
            }
            else
            {AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
                builder.setTitle("Alert!");
                builder.setMessage("Please check your network connection");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();}

        }
    }

    private boolean _hasLoadedOnce = false;


    /**
     * Requests the page after the stored paging end and moves that end forward by ten. The rows
     * arrive through AsyncLoad_pending and are appended after those already shown.
     */
    private void loadNextDataFromApi() {

        int lim = sharedPref.getlimit();

        // For example, a stored end of 10 gives lim 20, so the query asks for limitStartval 10 and
        // limitEndval 20.
        lim = lim + 10;

        // Use the offset value as a parameter to the API request to retrieve paginated data.

        conn=check.checkNow(getActivity());
        if(conn) {

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "Android")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("paymentStatus", "1")
                    .appendQueryParameter("limitStartval", String.valueOf(lim - 10))
                    .appendQueryParameter("limitEndval", String.valueOf(lim));

            String query = builder.build().getEncodedQuery();
            new AsyncLoad_pending(query).execute();

            // Stored only when a request was sent. Without a connection the end stays put, so the
            // next scroll asks for the same page again.
            sharedPref.setlimit(lim);
        }
        else
        {AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
            builder.setTitle("Alert!");
            builder.setMessage("Please check your network connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();}
    }

    /**
     * One instance is made per request. It uses the fragment's sharedPref, pending_list, adapter
     * and views, so the fragment's view must still exist when it finishes.
     */
    class AsyncLoad_pending extends AsyncTask<Object, Object, String>
    {
        HttpURLConnection urlConnection;
        /**
         * ResponseData starts null in each new task. It stays null unless a 200 reply is read.
         */
        InputStream inputStream; String query;byte[] outputBytes;  String ResponseData; ProgressDialog progressDialog;
        public AsyncLoad_pending(String que)
        {
            query=que;
        }

        @Override
        protected void onPreExecute()
        {
            // Shown on the main thread before the request and dismissed first thing in
            // onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please Wait");
        }
        @Override
        protected String doInBackground(Object... params)
        {
            try
            {
                // The endpoint is the stored server base URL with /getPackageHistory appended. The
                // query string built by the caller is sent as the POST body.
                URL url = new URL(sharedPref.getServerURL()+"/getPackageHistory");//url as string
                urlConnection = (HttpURLConnection)url.openConnection();
                // Only the connection wait is limited, to 7000 ms.
                urlConnection.setConnectTimeout(7000);
                // The encoded query is turned into UTF-8 bytes and written to the request body
                // before the response code is read.
                outputBytes = query.getBytes("UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close(); //clean up
                // Any status other than 200 yields null, which onPostExecute treats the same as no
                // data.
                if(urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    ResponseData = convertStreamToString(inputStream);
                }
                else
                    ResponseData=null;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return ResponseData;
        }

        @Override
        protected void onPostExecute(String s)
        {
            progressDialog.dismiss();
            System.out.println("response::::"+s);
            String OutputData = "";
            JSONArray jsonMainNode;
            JSONObject jsonChildNode;

            // No data keeps pages already shown visible. The empty view appears only when nothing
            // has loaded at all.
            if(s==null)//no data
            {
                if (pending_list.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            else
            {
                // Any non-null reply shows the list, even if parsing later adds no rows.
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                try
                {
                    JSONObject jsonResponse = new JSONObject(s);
                    // getJSONArray throws JSONException, caught below, when "packageList" is missing
                    // or is not an array.
                    jsonMainNode = jsonResponse.getJSONArray("packageList");

                    // A missing field makes getString or getInt throw JSONException. That ends the
                    // loop and skips the notify call below, but rows added before it stay in
                    // the list.
                    for (int i = 0; i <jsonMainNode.length(); i++)
                    {
                        jsonChildNode = jsonMainNode.getJSONObject(i);
                        String packageId = jsonChildNode.getString("packageId").toString();
                        String packageTitle = jsonChildNode.getString("packageTitle").toString();
                        String packageBookingId = jsonChildNode.getString("packageBookingId").toString();
                        String packageAmount = jsonChildNode.getString("packageAmount").toString();
                        String paidAmount = jsonChildNode.getString("paidAmount").toString();
                        String advanceAmount = jsonChildNode.getString("advanceAmount").toString();
                        String balanceAmount = jsonChildNode.getString("balnceAmount").toString();
                        String packageStartDate = jsonChildNode.getString("packageStartDate").toString();
                        String packageCloseDate = jsonChildNode.getString("packageCloseDate").toString();
                        int travelCommission =jsonChildNode.getInt("travelCommission");
                        String penaltyAmount = jsonChildNode.getString("penaltyAmount").toString();
                        // travelCommission is read as an int, so a non-numeric value throws
                        // JSONException. For example, 12 becomes the text "12".
                        String tr_comm=String.valueOf(travelCommission);

                        System.out.println(travelCommission);
                        // OutputData is built only for the log line after the loop.
                        OutputData += " packageId           : "+balanceAmount+ " packageTitle      : "+ packageTitle+" packageAmount                : "+packageAmount+" -------------------------------------------------- ";
                        packagelist_pending = new packagelist();
                        packagelist_pending.setpkamount(packageAmount);
                        packagelist_pending.setname(packageTitle);
                        // If any of paid, advance or balance arrives as the text null, all five
                        // amounts show Rs.0.00. Otherwise each gets the Rs. prefix, so a
                        // paidAmount of 500 shows as Rs.500.
                        if (!paidAmount.equals("null") && !advanceAmount.equals("null") && !balanceAmount.equals("null")){
                            packagelist_pending.setPaidamount("Rs."+paidAmount);
                            packagelist_pending.setadvance("Rs."+advanceAmount);
                            packagelist_pending.setbalance("Rs."+balanceAmount);
                            packagelist_pending.settravelCommission("Rs."+tr_comm);
                            packagelist_pending.setPenaltyamount("Rs."+penaltyAmount);

                        } else {
                            packagelist_pending.setPaidamount("Rs.0.00");
                            packagelist_pending.setadvance("Rs.0.00");
                            packagelist_pending.setbalance("Rs.0.00");
                            packagelist_pending.settravelCommission("Rs.0.00");
                            packagelist_pending.setPenaltyamount("Rs.0.00");
                        }
                        // Booking ID and dates are stored as received, with no prefix or null
                        // check.
                        packagelist_pending.setbookingID(packageBookingId);
                        packagelist_pending.setStartdate(packageStartDate);
                        packagelist_pending.setEnddate(packageCloseDate);
                        pending_list.add(packagelist_pending);

                    }
                    // The adapter shows pending_list itself, so a new page appears after the rows
                    // from earlier pages and the list keeps its place.
                    pending_Adapter.notifyDataSetChanged();
                    System.out.println("output...pending......."+OutputData);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Reached after every reply, parsed or not, so the swipe spinner always stops.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Reads the body line by line and adds a newline after each line, so the result ends with
         * one. The stream is closed in finally even if a read fails.
         */
        private String convertStreamToString(InputStream is)
        {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
