/*
 * Loads a list of packages over HTTP and keeps a RecyclerView in step with it. onCreateView builds
 * the adapter over accepted_list and loads once, and setUserVisibleHint loads again whenever the
 * tab is shown after its view exists. Every request passes through post(), which appends the user
 * and device fields and starts an AsyncLoad_accepted. Its onPostExecute refills accepted_list in
 * place for a list response and starts a new load for any other call. Row taps store the package
 * ID and row position in SharedPreferenceStore before the details screen starts.
 */
package in.net.velbelix.travelogue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.net.velbelix.travelogue.NetworkCheck.CheckConnectivity;
import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import java.io.BufferedReader;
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
 * The Accepted tab: the driver's accepted, active and picked-up packages from /getPackages. A row
 * tap opens Accepted_Details for that package, and the cancel button posts its status back to 0,
 * the requests, then reloads the list.
 */
public class Acceptedpackagelist extends Fragment implements OnItemClickListener {

    /**
     * Created once in onCreateView and never reassigned afterwards; onPostExecute clears and
     * refills this same object, so the reference passed to pk_acceptedadapter stays the one
     * holding the rows, and tap positions index into it.
     */
    List<packagelist> accepted_list;
    private RecyclerView recyclerView;
    SharedPreferenceStore sharedPref;
    CheckConnectivity check;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_accepted, container, false);
        sharedPref = new SharedPreferenceStore(getActivity());
        check = new CheckConnectivity();
        accepted_list = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_accepted);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter gets this fragment as its OnItemClickListener, which is how row and button
        // taps reach onMyRowClicked and onMyButtonClicked.
        recyclerView.setAdapter(new pk_acceptedadapter(accepted_list, this));
        // The list is still empty here; the first rows appear only when onPostExecute handles the
        // response.
        loadPackages();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until onCreateView has run, so the fields are set by then.
        if (isVisible() && isVisibleToUser) {
            loadPackages();
        }
    }

    private void loadPackages() {
        // Only the first window, 0 to 10, is requested, with an empty packageStatus and packageId
        // 0; nothing in this class asks for later windows.
        post("/getPackages", new Uri.Builder()
                .appendQueryParameter("packageStatus", "")
                .appendQueryParameter("limitStartval", "0")
                .appendQueryParameter("limitEndval", "10")
                .appendQueryParameter("packageId", "0"));
    }

    @Override
    public void onMyRowClicked(int position) {
        // The row is kept too: Accepted_Details stores the starting km at this place.
        sharedPref.setpackageID(accepted_list.get(position).getPk_ID());
        sharedPref.setpkrow(position);
        startActivity(new Intent(getActivity(), Accepted_Details.class));
    }

    @Override
    public void onMyButtonClicked(int position) {
        // The row's current status is sent along with the target, and the row itself is not
        // changed locally; the list is reloaded once the response comes back non-null.
        packagelist pk_list = accepted_list.get(position);
        post("/changePackagesStatus", new Uri.Builder()
                .appendQueryParameter("packageCurrentStatus", pk_list.getPk_status())
                .appendQueryParameter("packageChangeStatus", "0")
                .appendQueryParameter("packageId", pk_list.getPk_ID()));
    }

    /**
     * Adds the user fields to the call's own and posts it, or shows an alert when offline.
     */
    private void post(String call, Uri.Builder builder) {
        // The connectivity check comes first, so when offline nothing is appended to the builder
        // and no task starts.
        if (check.checkNow(getActivity())) {
            // These fields are appended to the caller's builder after the call's own parameters,
            // so they come later in the encoded query.
            builder.appendQueryParameter("OS", "Android")
                    .appendQueryParameter("deviceToken", "3sdf234dfsd34")
                    .appendQueryParameter("userName", sharedPref.getusername())
                    .appendQueryParameter("userID", sharedPref.getuserID())
                    .appendQueryParameter("appName", "Travelogue")
                    .appendQueryParameter("versionNumber", "1.0.5")
                    .appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo());
            // A new task per request, since an AsyncTask instance can be executed only once.
            new AsyncLoad_accepted(call, builder.build().getEncodedQuery()).execute();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Alert!");
            alert.setMessage("Please check your network connection");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        }
    }

    /**
     * One POST per instance. Yields the body on HTTP 200, otherwise null. A list fills the rows; a
     * status change that went through reloads the list.
     */
    class AsyncLoad_accepted extends AsyncTask<Object, Object, String> {
        String call, query;
        ProgressDialog progressDialog;

        public AsyncLoad_accepted(String call, String query) {
            this.call = call;
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please Wait");
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // The endpoint is the stored server URL plus the call path, for example base +
                // "/getPackages".
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(sharedPref.getServerURL() + call).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
                // Any status other than 200 yields null, and onPostExecute then leaves the list as
                // it was.
                if (urlConnection.getResponseCode() != 200) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline back, so the body ends with one; the JSON parser
                    // ignores it.
                    sb.append(line).append("\n");
                }
                reader.close();
                return sb.toString();
            } catch (Exception e) {
                // Any failure, such as a malformed stored URL or an I/O error, also yields null.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed before the null check so the dialog closes on failure too.
            progressDialog.dismiss();
            System.out.println("response::::accepted" + call + ":::" + s);
            if (s == null) {
                return;
            }
            // Every call other than /getPackages is taken as a status change; the reload starts
            // another task with its own dialog.
            if (!call.equals("/getPackages")) {
                loadPackages();
                return;
            }
            // Cleared before parsing: if packageList is missing the list ends empty, and if an
            // entry lacks one of the keys the loop stops there, keeping the entries read before
            // it.
            accepted_list.clear();
            try {
                JSONArray jsonMainNode = new JSONObject(s).getJSONArray("packageList");
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                    packagelist pk_list = new packagelist();
                    pk_list.setPk_ID(jsonChildNode.getString("packageId"));
                    pk_list.setname(jsonChildNode.getString("packageTitle"));
                    pk_list.setPackagerate(jsonChildNode.getString("packageAmount"));
                    pk_list.setStartdate(jsonChildNode.getString("packageStartDate"));
                    pk_list.setEnddate(jsonChildNode.getString("packageCloseDate"));
                    pk_list.setPk_status(jsonChildNode.getString("packageStatus"));
                    pk_list.setCancelflag(jsonChildNode.getString("cancelFlag"));
                    accepted_list.add(pk_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a JSONException as well, so the redraw reflects whatever accepted_list
            // holds after the clear.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
