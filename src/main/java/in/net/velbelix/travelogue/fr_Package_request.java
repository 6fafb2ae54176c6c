/*
 * Shows a scrolling list of requested packages fetched from the server, and reloads it from the
 * first page on creation, on pull-to-refresh, on the refresh button, on a row tap and each time
 * the tab becomes visible again. Every load builds the same form-encoded parameter set, taking
 * user name, user ID and device info from SharedPreferenceStore and differing only in the offset
 * range. It hands that set to AsyncLoad, which POSTs it off the main thread and appends the parsed
 * rows to request_list, the list the adapter was built on. Reaching the bottom while scrolling
 * down asks for the next range, whose end offset is kept as SharedPreferenceStore's limit so each
 * scroll moves the range forward by ten. The later reload paths reset that limit to ten and clear
 * the list before requesting, so the new first page does not follow old rows. With no connection,
 * each path shows a dismiss-only alert instead of sending anything.
 */
package in.net.velbelix.travelogue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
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

/**
 * The Requests tab: package requests from /getRequestedPackages, ten at a time as the list
 * scrolls. A row tap opens Package_Details for that package.
 */
public class fr_Package_request extends Fragment {
    /**
     * Scratch reference reused by AsyncLoad for each row it builds; every row gets a new
     * packagelist object, so rows already added are not overwritten.
     */
    packagelist packagelist1;
    /**
     * Rows on screen: the adapter is constructed on this list, AsyncLoad appends to it, and the
     * reload paths clear it, but nothing replaces it while the view lives.
     */
    List<packagelist> request_list;
    LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private pk_requestadapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button B_refresh;
    SharedPreferenceStore sharedPref;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 5;
    private static final int PAGE_START = 1;
    private int currentPage = PAGE_START;
    private boolean loading;
    private boolean _hasLoadedOnce = false;
    CheckConnectivity check;
    /**
     * Result of the latest connectivity check; every request path re-checks it just before
     * deciding whether to send.
     */
    Boolean conn =false;
    /**
     * Page size and also the range end of the first page; it is written back as the stored limit
     * on every reload, so the next scroll load asks for offsets 10 to 20.
     */
    int limit =10;
    private boolean isDataLoaded;
    TextView emptyView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_package_request, container, false);
        B_refresh=(Button)rootView.findViewById(R.id.refresh);
        emptyView = (TextView)rootView.findViewById(R.id.empty_view_requestpk);
        check=new CheckConnectivity();
        conn=check.checkNow(getActivity());
        sharedPref=new SharedPreferenceStore(getActivity());
        sharedPref.setflag("false");
        request_list = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view1);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        // The adapter holds request_list itself, so later code changes that list in place and
        // calls notifyDataSetChanged rather than passing new data.
        mAdapter = new pk_requestadapter(request_list);
        recyclerView.setAdapter(mAdapter);
        // Storing 10 marks the first ten rows as requested; loadNextDataFromApi reads this value
        // to pick the next range.
        sharedPref.setlimit(limit);
        mAdapter.notifyDataSetChanged();

        conn=check.checkNow(getActivity());
        if (conn)
        {
            // First page: offsets 0 to 10, matching the limit just stored.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "Android")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("packageStatus", "0")
                    .appendQueryParameter("limitStartval", "0")
                    .appendQueryParameter("limitEndval", "10")
                    .appendQueryParameter("packageId", "0");
            String query = builder.build().getEncodedQuery();
            // The task runs asynchronously; rows appear only once its onPostExecute appends them
            // on the main thread.
            new AsyncLoad(query).execute();
        }
        else{
			// Offline, nothing is requested and the list stays empty; the user can retry with
			// pull-to-refresh or the refresh button.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Alert!");
            builder.setMessage("Please Check Your Network Connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

            // The swipe spinner is switched off in AsyncLoad.onPostExecute when the started
            // request finishes.
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swifeRefresh);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // Resetting the limit and clearing the rows before the request makes
                            // the reply become the whole list instead of following the rows
                            // already shown.
                            sharedPref.setlimit(limit);
                            mAdapter.notifyDataSetChanged();
                            request_list.clear();
                            conn=check.checkNow(getActivity());
                            if (conn)
                            {
                                Uri.Builder builder = new Uri.Builder()
                                        .appendQueryParameter("OS", "Android")
                                        .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                                        .appendQueryParameter("userName", sharedPref.getusername())
                                        .appendQueryParameter("userID", sharedPref.getuserID())
                                        .appendQueryParameter("appName", "Travelogue")
                                        .appendQueryParameter("versionNumber", "1.0.5")
                                        .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                                        .appendQueryParameter("packageStatus", "0")
                                        .appendQueryParameter("limitStartval", "0")
                                        .appendQueryParameter("limitEndval", "10")
                                        .appendQueryParameter("packageId", "0");
                                String query = builder.build().getEncodedQuery();
                                new AsyncLoad(query).execute();
                            }
                            else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Alert!");
                                builder.setMessage("Please Check Your Network Connection");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                        }
                    }
            );

        // Same reload as pull-to-refresh, started from the button.
        B_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPref.setlimit(limit);
                    mAdapter.notifyDataSetChanged();
                    request_list.clear();
                    conn=check.checkNow(getActivity());
                    if (conn)
                    {
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("OS", "Android")
                                .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                                .appendQueryParameter("userName", sharedPref.getusername())
                                .appendQueryParameter("userID", sharedPref.getuserID())
                                .appendQueryParameter("appName", "Travelogue")
                                .appendQueryParameter("versionNumber", "1.0.5")
                                .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                                .appendQueryParameter("packageStatus", "0")
                                .appendQueryParameter("limitStartval", "0")
                                .appendQueryParameter("limitEndval", "10")
                                .appendQueryParameter("packageId", "0");
                        String query = builder.build().getEncodedQuery();
                        new AsyncLoad(query).execute();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Alert!");
                        builder.setMessage("Please check your network connection");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes request_list directly, so it relies on the adapter showing that
                // list in the same order.
                packagelist packagelist1 = request_list.get(position);
                // setpackageID returns a string, which is passed on to Package_Details as the
                // "key" extra.
                String s=sharedPref.setpackageID(packagelist1.getPk_ID());
                Intent i=new Intent(getActivity(),Package_Details.class);
                i.putExtra("key",s);
                mAdapter.notifyDataSetChanged();
                // The list is cleared and the first page is requested again before the details
                // screen opens.
                sharedPref.setlimit(limit);
                request_list.clear();
                conn=check.checkNow(getActivity());
                if (conn)
                {
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("OS", "Android")
                            .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                            .appendQueryParameter("userName", sharedPref.getusername())
                            .appendQueryParameter("userID", sharedPref.getuserID())
                            .appendQueryParameter("appName", "Travelogue")
                            .appendQueryParameter("versionNumber", "1.0.5")
                            .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                            .appendQueryParameter("packageStatus", "0")
                            .appendQueryParameter("limitStartval", "0")
                            .appendQueryParameter("limitEndval", "10")
                            .appendQueryParameter("packageId", "0");
                    String query = builder.build().getEncodedQuery();
                    new AsyncLoad(query).execute();
                    // The details screen opens only in the online branch; offline, the tap only
                    // shows the alert and the list has already been cleared.
                    startActivity(i);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Alert!");
                    builder.setMessage("Please check your network connection");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Only a downward scroll that has reached the bottom loads more: a
                        // positive direction passed to canScrollVertically means down, so false
                        // means no more room below.
                        if (dy > 0)
                            if (!recyclerView.canScrollVertically(130)) {
                                loadNextDataFromApi();
                            }
                    }
                });
        return rootView;
    }
    /**
     * The pager calls this on tab changes, possibly before onCreateView. isVisible() is false
     * until the view is attached, which keeps mAdapter and check from being used before they are
     * set. A view not laid out yet (a recreated one) has its first page loading from onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.isVisible() && getView().isLaidOut())
        {
            // Only becoming visible reloads; when the tab is hidden the list is left as it is.
            if(isVisibleToUser)
            {
                mAdapter.notifyDataSetChanged();
                sharedPref.setlimit(limit);
                request_list.clear();
                conn=check.checkNow(getActivity());
                if (conn)
                {
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("OS", "Android")
                            .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                            .appendQueryParameter("userName", sharedPref.getusername())
                            .appendQueryParameter("userID", sharedPref.getuserID())
                            .appendQueryParameter("appName", "Travelogue")
                            .appendQueryParameter("versionNumber", "1.0.5")
                            .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                            .appendQueryParameter("packageStatus", "0")
                            .appendQueryParameter("limitStartval", "0")
                            .appendQueryParameter("limitEndval", "10")
                            .appendQueryParameter("packageId", "0");
                    String query = builder.build().getEncodedQuery();
                    new AsyncLoad(query).execute();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Alert!");
                    builder.setMessage("Please check your network connection");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
			}
		 }
    }
    /**
     * Requests the range after the one last stored. With limit 10 stored, lim becomes 20 and the
     * query asks for limitStartval 10 and limitEndval 20; the next call asks for 20 to 30, and so
     * on.
     */
    private void loadNextDataFromApi() {
        int lim = sharedPref.getlimit();
        lim=lim+10;
        mAdapter.notifyDataSetChanged();
        conn=check.checkNow(getActivity());
        if (conn)
        {
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "Android")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("packageStatus", "0")
                    .appendQueryParameter("limitStartval", String.valueOf(lim - 10))
                    .appendQueryParameter("limitEndval", String.valueOf(lim))
                    .appendQueryParameter("packageId", "0");
            String query = builder.build().getEncodedQuery();
            new AsyncLoad(query).execute();
            // The new end is stored as soon as the task starts, before any reply, so a failed
            // request does not roll it back. Offline, nothing is stored and the next scroll asks
            // for the same range again.
            sharedPref.setlimit(lim);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Alert!");
            builder.setMessage("Please check your network connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

        /**
         * Sends one POST to getRequestedPackages per instance; an AsyncTask runs only once, so
         * every request path constructs a new AsyncLoad. The encoded query is the request body,
         * and the reply is parsed on the main thread in onPostExecute.
         */
        class AsyncLoad extends AsyncTask<Object,Object,String> {
            InputStream inputStream;
            HttpURLConnection urlConnection;
            String ResponseData;
            String query;
            byte[] outputBytes;
            ProgressDialog progressDialog;

            public AsyncLoad(String query) {
                this.query = query;
            }

            @Override
            protected void onPreExecute() {
                // Each task keeps its own dialog in its own field, so onPostExecute dismisses the
                // one this task opened even when several loads overlap.
                progressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please Wait");
            }
            @Override
            protected String doInBackground(Object... voids) {
                try {
                    // The server base URL comes from SharedPreferenceStore, and the endpoint path
                    // is appended to it.
                    URL url = new URL(sharedPref.getServerURL()+"/getRequestedPackages");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Uri.Builder already URL-encoded the query, so the body is form-encoded text
                    // sent as UTF-8 bytes.
                    outputBytes = query.getBytes("UTF-8");

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(outputBytes);
                    os.close();

                    int statusCode = urlConnection.getResponseCode();
                    System.out.println(":::::::::::" + statusCode);

                    // For a non-200 status the error body is read instead and still passed to
                    // onPostExecute, which judges success by the JSON "response" field, not by the
                    // HTTP status.
                    if (statusCode == 200) {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        ResponseData = convertStreamToString(inputStream);
                    } else {
                        inputStream = new BufferedInputStream(urlConnection.getErrorStream());
                        ResponseData = convertStreamToString(inputStream);
                        System.out.println(":::" + ResponseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ResponseData;
            }
            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                System.out.println("response_request::::" + s);
                String OutputData = "";
                if (s != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        // action_flag is stored before "response" is checked, so it is saved even
                        // when the reply carries no list. If it is missing, the JSONException
                        // skips all later steps.
                        int action_flag = jsonObject.getInt("action_flag");
                        System.out.println("action flag::::::::" + action_flag);
                        sharedPref.setActive(action_flag);

                        // A missing key here or in any entry throws JSONException, which ends the
                        // parse; rows added before it stay in request_list.
                        int response = jsonObject.getInt("response");
                        // Only response 200 appends rows. Any other value shows the empty view
                        // only when nothing is loaded yet, so earlier pages stay on screen.
                        if (response == 200) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            JSONArray jsonMainNode = jsonObject.getJSONArray("packageList");
                            for (int i = 0; i < jsonMainNode.length(); i++) {
                                JSONObject jsonChildNode;
                                jsonChildNode = jsonMainNode.getJSONObject(i);
                                String packageId = jsonChildNode.getString("packageId").toString();
                                String packageTitle = jsonChildNode.getString("packageTitle").toString();
                                String packageAmount = jsonChildNode.getString("packageAmount").toString();
                                String packageStartDate = jsonChildNode.getString("packageStartDate").toString();
                                String packageCloseDate = jsonChildNode.getString("packageCloseDate").toString();
                                // Built only for the log line after the loop; the rows themselves
                                // come from the packagelist objects below.
                                OutputData += " packageId           : " + packageId +
                                        " packageTitle      : " + packageAmount +
                                        " packageTitle                : " + packageAmount +
                                        " -------------------------------------------------- ";
                                // A new object per entry; the field is just reused as the
                                // reference that points to it.
                                packagelist1 = new packagelist();
                                packagelist1.setPackagerate(packageAmount);
                                packagelist1.setname(packageTitle);
                                packagelist1.setStartdate(packageStartDate);
                                packagelist1.setEnddate(packageCloseDate);
                                packagelist1.setPk_ID(packageId);
                                request_list.add(packagelist1);
                            }
                            // The adapter shows the accumulated list itself, so a new page appears
                            // after the rows already loaded and the list keeps its place.
                            mAdapter.notifyDataSetChanged();

                            System.out.println("output.........." + OutputData);
                        } else {
							// A non-200 reply on a later page leaves the loaded rows visible; only
							// an empty list switches to the empty view.
							if (request_list.isEmpty()) {
								recyclerView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								recyclerView.setVisibility(View.VISIBLE);
							  emptyView.setVisibility(View.GONE);
							}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No response: shown as no data while online, as for a non-200 "response"
                    mAdapter.notifyDataSetChanged();
                    // Re-checking connectivity chooses between the empty view (online, so the
                    // request or read failed) and the network alert. When rows are already loaded
                    // and the device is online, the view is left unchanged.
                    conn = check.checkNow(getActivity());
                    if (conn) {
                        if (request_list.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Alert!");
                        builder.setMessage("Please check your network connection");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                // Runs on every path, including parse errors and failed requests, so the swipe
                // spinner never stays on.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            /**
             * Reads the whole stream line by line and appends a newline after each line, so a
             * one-line body "{...}" comes back as "{...}\n", which JSONObject accepts. The reader
             * uses the platform default charset, which on Android is UTF-8. The stream is closed
             * in finally whether reading succeeds or not, and an IOException part way through
             * returns the text gathered up to that point.
             */
            private String convertStreamToString(InputStream is) {

                System.out.println("lllllll" + is);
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
