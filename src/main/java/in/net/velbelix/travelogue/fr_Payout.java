/*
 * Fetches the signed-in user's package payment history from the server and shows it as a list,
 * with a text view in its place when there is nothing to show. onCreateView wires up the list and
 * starts the first load. A pull to refresh, or the fragment becoming visible to the user, clears
 * the list and loads it again. Each load posts form-encoded fields built from
 * SharedPreferenceStore values to getPackageHistory on a background thread. It then parses the
 * JSON reply on the main thread into packagelist rows held in payout_list, which the adapter
 * reads.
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

/**
 * A tab-style fragment with no state of its own beyond its view, so every display rebuilds
 * payout_list from a fresh server response.
 */
public class fr_Payout extends Fragment {
    private RecyclerView recyclerView;
    private pk_payoutadapter payout_Adapter;
    /**
     * The single list shared by this fragment and every pk_payoutadapter it creates. It is only
     * changed on the main thread, by the refresh handlers and by onPostExecute, never in
     * doInBackground.
     */
    List<packagelist> payout_list;
    packagelist packagelist_payout;
    SharedPreferenceStore sharedPref;
    CheckConnectivity check;
    TextView emptyView;
    /**
     * Holds the result of the latest connectivity check; each load path overwrites it just before
     * deciding whether to send the request.
     */
    Boolean conn = false;

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_payout, container, false);

        //Shared Preferences
        sharedPref = new SharedPreferenceStore(getActivity());

        sharedPref.setflag("false");

        check = new CheckConnectivity();
        conn = check.checkNow(getActivity());

        payout_list = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_payout);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        //layout type
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Divider line
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // This second check is the one the branch below uses, so the earlier result at creation
        // time only matters if this call is removed.
        conn = check.checkNow(getActivity());
        if (conn) {
            //String Post Data
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("OS", "Android")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                    .appendQueryParameter("paymentStatus", "2")
                    .appendQueryParameter("limitStartval", "0")
                    .appendQueryParameter("limitEndval", "5");
            System.out.println(sharedPref.getdeviceInfo());
            // getEncodedQuery joins the pairs in order as URL-encoded name=value text, for example
            // "OS=Android&...&paymentStatus=2&limitStartval=0&limitEndval=5", which becomes the
            // POST body.
            String query = builder.build().getEncodedQuery();
            // Each load uses a new task instance, since an AsyncTask can be executed only once.
            new AsyncLoad_payout(query).execute();
        } else {
            // Without a connection no request is made, so the list and empty view keep whatever
            // state they already had.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Alert!");
            builder.setMessage("Please check your network connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // The refresh listener is attached after the first load is started; it captures the same
        // payout_list, check and sharedPref fields, so it relies on onCreateView having set them.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh_payouthistory);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The adapter exists only after a successful load
                        if (payout_Adapter != null) {
                            payout_Adapter.notifyDataSetChanged();
                        }
                        // Clearing before the request means rows from onPostExecute replace the
                        // old ones rather than being appended after them.
                        payout_list.clear();
                        conn = check.checkNow(getActivity());
                        if (conn) {
                            //String Post Data
                            Uri.Builder builder = new Uri.Builder()
                                    .appendQueryParameter("OS", "Android")
                                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                                    .appendQueryParameter("userName", sharedPref.getusername())
                                    .appendQueryParameter("userID", sharedPref.getuserID())
                                    .appendQueryParameter("appName", "Travelogue")
                                    .appendQueryParameter("versionNumber", "1.0.5")
                                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                                    .appendQueryParameter("paymentStatus", "2")
                                    .appendQueryParameter("limitStartval", "0")
                                    .appendQueryParameter("limitEndval", "5");
                            System.out.println(sharedPref.getdeviceInfo());
                            String query = builder.build().getEncodedQuery();
                            new AsyncLoad_payout(query).execute();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Alert!");
                            builder.setMessage("Please check your network connection");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                    }
                }
        );

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false until the fragment is added with its view attached, so this guard
        // ensures onCreateView has already created payout_list, check and sharedPref before they
        // are used here.
        if (isVisible() && isVisibleToUser) {
            // Results are appended in onPostExecute, so the list is emptied first to keep a reload
            // from duplicating earlier rows, and the adapter is told before the list scrolls again.
            payout_list.clear();
            if (payout_Adapter != null) {
                payout_Adapter.notifyDataSetChanged();
            }
            conn = check.checkNow(getActivity());
            if (conn) {
                //String Post Data
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("OS", "Android")
                        .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                        .appendQueryParameter("userName", sharedPref.getusername())
                        .appendQueryParameter("userID", sharedPref.getuserID())
                        .appendQueryParameter("appName", "Travelogue")
                        .appendQueryParameter("versionNumber", "1.0.5")
                        .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo())
                        .appendQueryParameter("paymentStatus", "2")
                        .appendQueryParameter("limitStartval", "0")
                        .appendQueryParameter("limitEndval", "5");
                String query = builder.build().getEncodedQuery();
                new AsyncLoad_payout(query).execute();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alert!");
                builder.setMessage("Please check your network connection");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Performs one POST of the given query and turns the reply into list rows. The UI work happens
     * in onPreExecute and onPostExecute, which run on the main thread, and the network work
     * happens in doInBackground.
     */
    class AsyncLoad_payout extends AsyncTask<Object, Object, String> {
        HttpURLConnection urlConnection;
        ProgressDialog progressDialog;
        String query;
        byte[] outputBytes;
        InputStream inputStream;
        String ResponseData;

        public AsyncLoad_payout(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            // The blocking dialog shown here is dismissed first thing in onPostExecute, so every
            // finished load, successful or not, removes it.
            progressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please Wait");
        }

        @Override
        protected String doInBackground(Object... objects) {
            try {
                System.out.println();
                // The endpoint is the stored server base URL plus a fixed path, so a base URL
                // ending in a slash yields a double slash.
                URL url = new URL(sharedPref.getServerURL() + "/getPackageHistory");
                urlConnection = (HttpURLConnection) url.openConnection();
                //7secs connection timeout
                urlConnection.setConnectTimeout(7000);
                // The body is encoded as UTF-8 before connecting, so the bytes written match the
                // encoded query exactly.
                outputBytes = query.getBytes("UTF-8");

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // setRequestMethod and setDoOutput must come before connect, because
                // HttpURLConnection rejects those changes once the connection is open.
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close();
                // Only HTTP 200 yields a body; any other status, or an exception thrown before
                // this point, leaves ResponseData null, which onPostExecute treats as no data.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    ResponseData = convertStreamToString(inputStream);
                } else {
                    ResponseData = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResponseData;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread with the value returned by doInBackground, so it may touch
            // the views and payout_list directly.
            progressDialog.dismiss();
            System.out.println("response::::payout:::" + s);
            String OutputData = "";
            // For a null response, the empty view is shown only if no rows are present. Because
            // every load path clears the list first, a failed load normally ends with the empty
            // view.
            if (s == null) {
                if (payout_list.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                // With any non-null body the list is shown at once, even if parsing below then
                // fails and leaves it empty.
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Getting JSON Array node
                    JSONArray jsonMainNode = jsonObject.getJSONArray("packageList");
                    for (int i = 0; i < jsonMainNode.length(); i++) {
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                        String packageId = jsonChildNode.getString("packageId").toString();
                        String packageTitle = jsonChildNode.getString("packageTitle").toString();
                        String packageBookingId = jsonChildNode.getString("packageBookingId").toString();
                        String packageAmount = jsonChildNode.getString("packageAmount").toString();
                        String paidAmount = jsonChildNode.getString("paidAmount").toString();
                        String penaltyAmount = jsonChildNode.getString("penaltyAmount").toString();
                        // These two reads keep their values nowhere, but they still throw if the
                        // key is absent, which aborts the whole parse.
                        jsonChildNode.getString("advanceAmount").toString();
                        String balanceAmount = jsonChildNode.getString("balnceAmount").toString();
                        jsonChildNode.getString("packageStartDate").toString();
                        String paidDate = jsonChildNode.getString("paidDate").toString();
                        // getInt coerces numeric strings and doubles, so 12.5 or "12.5" gives 12
                        // and shows as "Rs.12". A JSON null here throws instead.
                        int travelCommission = jsonChildNode.getInt("travelCommission");
                        String tr_comm = String.valueOf(travelCommission);

                        // Builds a text dump of each record only for the console print after the
                        // loop; it does not affect the rows shown.
                        OutputData += " packageId           : " + packageId + " "
                                + "packageTitle      : " + packageAmount + " "
                                + "packageTitle                : " + packageAmount + " "
                                + "-------------------------------------------------- ";
                        packagelist_payout = new packagelist();
                        // org.json's getString turns a JSON null into the text "null", which is
                        // what these checks catch. If any one of the five fields is null, the
                        // whole row falls back to zero amounts and a blank date. For example,
                        // packageAmount 1500 with paidDate null shows "Rs.0.00", not "Rs.1500".
                        if (!packageAmount.equals("null") && !penaltyAmount.equals("null") && !paidDate.equals("null")
                                && !paidAmount.equals("null") && !balanceAmount.equals("null")) {
                            packagelist_payout.setpkamount("Rs." + packageAmount);
                            packagelist_payout.setPenaltyamount("Rs." + penaltyAmount);
                            packagelist_payout.setbalance("Rs." + balanceAmount);
                            packagelist_payout.setPaidamount("Rs." + paidAmount);
                            packagelist_payout.setpaidDate(paidDate);

                            packagelist_payout.settravelCommission("Rs." + tr_comm);
                        } else {
                            packagelist_payout.setpkamount("Rs.0.00");
                            packagelist_payout.setPenaltyamount("Rs.0.00");
                            packagelist_payout.setPaidamount("Rs.0.00");
                            packagelist_payout.setbalance("Rs.0.00");
                            packagelist_payout.setpaidDate("");

                            packagelist_payout.settravelCommission("Rs.0.00");
                        }
                        // Title and booking ID are set in both branches, so a row with null
                        // amounts still identifies its package.
                        packagelist_payout.setname(packageTitle);
                        packagelist_payout.setbookingID(packageBookingId);
                        // Rows are appended in server order, which is the order the list displays
                        // them.
                        payout_list.add(packagelist_payout);
                    }

                    // A new adapter is built over the same list after every successful parse.
                    // Setting it rebinds the RecyclerView, so no separate notify call is needed
                    // for the new rows.
                    payout_Adapter = new pk_payoutadapter(payout_list);
                    recyclerView.setAdapter(payout_Adapter);
                    System.out.println("output.........." + OutputData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stops the pull-to-refresh spinner on every path, including null and unparseable
            // responses.
            mSwipeRefreshLayout.setRefreshing(false);
        }


        /**
         * Reads the whole stream as text with the platform default charset and closes it in
         * finally, even when reading fails. A read error returns whatever was read up to that
         * point.
         */
        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets "\n" back. The result ends
                    // with a newline, which the JSON parser ignores as whitespace.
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
