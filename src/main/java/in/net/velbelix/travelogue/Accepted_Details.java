/*
 * Shows one booked travel package to a driver and moves it through its next status. onCreate reads
 * the package id from SharedPreferenceStore and starts AsyncstatusAccepted, which posts to the
 * server's getPackages endpoint, fills the views from the row whose packageId matches, and stores
 * the current status and current plus one as the next status. The status button passes that stored
 * next status to SettingKM: "3" asks for a starting kilometre figure, "4" asks nothing, and "5"
 * asks for start, end and total kilometres. Each case posts to changePackagesStatus through
 * AsyncstatusActive, and a 200 reply reloads the details, so status values always come from the
 * latest load.
 */
package in.net.velbelix.travelogue;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Accepted_Details extends AppCompatActivity {

    /**
     * Set in onCreate and filled only in AsyncstatusAccepted.onPostExecute, from the one response
     * row whose packageId equals PackageID.
     */
    TextView t_packageBookingId,t_arriveltime,t_noOfdays,t_requirements,t_pkname,t_rate,t_rate2,t_startdate,t_enddate,t_vendername,t_pickupplace,t_dropplace,t_guestname,t_guestno,t_nopax,t_itenery,t_vehicletype;
    Button b_status,backbutton,copydetails;
    SharedPreferenceStore sharedPref;
    CheckConnectivity check;
    /**
     * Refreshed by check.checkNow before every request, so each status change tests the network
     * again rather than trusting the value from onCreate.
     */
    Boolean conn=false;
    /**
     * PackageID is compared with each row's packageId in the getPackages response. copyiterator
     * holds that row's copyToClipboard text and stays null until a matching row has loaded.
     */
    String PackageID,PackageStatus,pk_status,copyiterator;
    EditText endingKM,TotalKM;
    LinearLayout l1;
    /**
     * Starts empty. The status-3 OK handler replaces it with the list decoded from the stored
     * JSON, pads it to 100 entries, and writes one slot indexed by pkrow.
     */
    ArrayList<Integer> kmList;
    /**
     * Holds the raw comma-split pieces of the stored km list, used only to prefill the starting km
     * in the drop prompt.
     */
    List kmEntries;
    int[] arr;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     * That match is what lets the call go ahead after the user grants access.
     */
    final int MY_PERMISSIONS_REQUEST_MAKE_CALL=11;
    /**
     * True from API 23 on, where CALL_PHONE must be granted at run time. It is set in onCreate
     * before any click can read it.
     */
    boolean isMarshmallow = false;
    String perm_Phone_Call = Manifest.permission.CALL_PHONE;
    int prc_phone_call = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accepted__details);

        // Swaps the default action bar title for the packageactionbar layout. DISPLAY_SHOW_CUSTOM
        // must be set, or the custom view is not drawn.
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.packageactionbar);
        getSupportActionBar().getCustomView();
        check =new CheckConnectivity();
        // Checked once here. Offline, no request is made and the screen keeps the layout's default
        // texts.
        conn= check.checkNow(this);
        arr=new int[100];
        kmList=new ArrayList<Integer>();
        kmEntries=new ArrayList();

        t_arriveltime=(TextView)findViewById(R.id.arrivalDateTime);
        t_noOfdays=(TextView)findViewById(R.id.Numberofdays1);
        t_requirements=(TextView)findViewById(R.id.requirements1);
        t_pkname=(TextView)findViewById(R.id.packagename1);
        t_rate=(TextView)findViewById(R.id.packagerate1);
        t_rate2=(TextView)findViewById(R.id.packagerate2);
        t_startdate=(TextView)findViewById(R.id.startdate1);
        t_enddate=(TextView)findViewById(R.id.enddate1);
        t_vendername=(TextView)findViewById(R.id.vendername);
        t_pickupplace=(TextView)findViewById(R.id.PickupPlace1);
        t_dropplace=(TextView)findViewById(R.id.DropPlace1);
        t_guestname=(TextView)findViewById(R.id.GuestName1);
        t_guestno=(TextView)findViewById(R.id.GuestPhoneNo1);
        t_nopax=(TextView)findViewById(R.id.NumberofPax1);
        t_itenery=(TextView)findViewById(R.id.itinery1);
        t_vehicletype=(TextView)findViewById(R.id.vehicletype);
        b_status=(Button)findViewById(R.id.status);
        backbutton=(Button)findViewById(R.id.back);
        copydetails=(Button)findViewById(R.id.copy);

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        // LOLLIPOP_MR1 is API 22, so the strict comparison is true only on API 23 and above.
        isMarshmallow = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;


        l1=(LinearLayout)findViewById(R.id.layout1);
        // Stays hidden until a loaded package has activeFlag "1", or dropFlag "1" when the next
        // status is above 4.
        l1.setVisibility(View.GONE);
        t_packageBookingId=(TextView)findViewById(R.id.packageBookingId1);

        sharedPref=new SharedPreferenceStore(this);
        sharedPref.setflag("false");
        // Both values come from preferences written by another screen. The status actually used
        // later is the one the response returns, not PackageStatus.
        PackageID=sharedPref.getpackageID();
        PackageStatus=sharedPref.getcurrentstatus();

        if(conn) {
            // Asks for the first ten packages, from limit 0 to 10, with an empty status filter.
            // packageId is sent as well, but onPostExecute still picks the matching row itself.
            Uri.Builder builder_accept = new Uri.Builder().appendQueryParameter("OS", "ANDROID").appendQueryParameter("deviceToken", "3sdf234dfsd34").appendQueryParameter("userName", sharedPref.getusername()).appendQueryParameter("userID", sharedPref.getuserID()).appendQueryParameter("appName", "Travelogue").appendQueryParameter("versionNumber", "1.0.5").appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo()).appendQueryParameter("packageStatus", "").appendQueryParameter("limitStartval", "0").appendQueryParameter("limitEndval", "10").appendQueryParameter("packageId", sharedPref.getpackageID());
            System.out.println("ID::::::::::"+sharedPref.getpackageID());
            String query_accept = builder_accept.build().getEncodedQuery();
            new AsyncstatusAccepted(query_accept).execute();
        }
        else
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert!");
            builder.setMessage("Please Check Your Network Connection");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }

            });

            // create and show the alert dialog
            AlertDialog dialog = builder.create();
            dialog.show();

        }



        // Sets the first visibility before the response arrives. AsyncstatusAccepted.onPostExecute
        // then overrides it from the row's activeFlag and dropFlag.
        if (sharedPref.getActive().equals("1"))
        {
            b_status.setVisibility(View.VISIBLE);
        }
        else
        {
            b_status.setVisibility(View.GONE);
        }

        b_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the next status stored by the last successful load. Any value other than
                // "3", "4" or "5" falls through SettingKM without doing anything.
                SettingKM(sharedPref.getnextstatus());
                System.out.println(sharedPref.getdeviceInfo());

            }
        });

        copydetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length test is on a fixed non-empty literal, so it always passes. What
                // reaches the clipboard is copyiterator, the server-supplied text of the loaded
                // package.
                String text = "Testing ......";
                if(text.length() > 0){
                    // Below API 11 only the older android.text.ClipboardManager exists. Newer
                    // versions use ClipData with a blank label.
                    if (android.os.Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboardMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardMgr.setText(copyiterator);
                    } else {
                        android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText(" ", copyiterator);
                        clipboardMgr.setPrimaryClip(clip);
                    }
                }
            }
        });


        // The underline marks the guest phone number as tappable. Tapping dials it directly with
        // ACTION_CALL.
        t_guestno.setPaintFlags(t_guestno.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        t_guestno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up without the permission, this only asks for it and dials
                // nothing. The call is placed later, from onRequestPermissionsResult, if the user
                // grants it.
                if(isMarshmallow) {
                    if (!hasPermission(perm_Phone_Call)) {
                        requestPermissions(new String[]{perm_Phone_Call}, MY_PERMISSIONS_REQUEST_MAKE_CALL);
                    } else {

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        String no = t_guestno.getText().toString();
                        callIntent.setData(Uri.parse("tel:" + no));

                        // hasPermission already returned true on this path. The repeated check
                        // guards startActivity, which would throw without the permission.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(callIntent);
                        }
                    }
                } else {
                    // Before API 23, CALL_PHONE is granted at install time, so the call starts
                    // without any check.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    String no = t_guestno.getText().toString();
                    callIntent.setData(Uri.parse("tel:" + no));

                    startActivity(callIntent);
                }
            }
        });
    }

    /**
     * Returns true on versions before API 23 without calling checkSelfPermission, so the
     * API-23-only method never runs there.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasPermission(String permission){
        return !isMarshmallow || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_MAKE_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number is read from the view again, so the call goes to whatever the
                    // last load put in t_guestno.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    String no = t_guestno.getText().toString();
                    callIntent.setData(Uri.parse("tel:" + no));

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                }
                return;
            }
        }
    }

    /**
     * Shows the input each status change needs, then posts the change. The status sent is always
     * the stored current and next status, not the nextStatus argument.
     */
    private void SettingKM(String nextStatus) {

        switch (nextStatus)
        {
            case "3":
                // Status 3, set as active: the prompt asks only for the starting kilometres.
                // Cancel closes it without saving or sending anything.
                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.prompt_active_status, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);

                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.startingkm);

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Stores the raw text as typed, including an empty string,
                                        // before any parsing happens below.
                                        sharedPref.setKM(userInput.getText().toString());
                                        // Starts from the list kept for all rows, filled up to 100
                                        // zeros, and the set below replaces this row's entry only,
                                        // so pkrow "2" with input "1500" gives [0,0,1500,0,...].
                                        if(sharedPref.getlistKM()!=null)
                                        {
                                            kmList=new Gson().fromJson(sharedPref.getlistKM(),new TypeToken<ArrayList<Integer>>(){}.getType());
                                        }
                                        // Pads the list only when it has fewer than 100 entries. A
                                        // first run turns the empty list into 100 zeros. A stored
                                        // list of 100 or more entries is left as it is.
                                        for(int i=kmList.size();i<100;i++)
                                        {
                                            kmList.add(i,0);
                                        }

                                        if(!userInput.getText().toString().matches(""))
                                        {
                                            // pkrow must parse as an int below the list size, and
                                            // the typed text must parse as an int. Otherwise
                                            // parseInt or set throws inside the click handler.
                                            kmList.set(Integer.parseInt(sharedPref.getpkrow()),Integer.parseInt(userInput.getText().toString()));
                                        }
                                        else
                                        {
                                            // An empty field stores 0 for this row, so the drop
                                            // prompt later prefills "0".
                                            kmList.set(Integer.parseInt(sharedPref.getpkrow()),0);
                                        }

                                        // Serialised as a JSON array of integers, for example
                                        // "[0,0,1500,0,...]". The drop case splits this exact text
                                        // on commas.
                                        String s= new Gson().toJson(kmList);

                                        sharedPref.setlistKM(s);
                                        System.out.println(":::::::::"+s);

                                        System.out.println("current::ACTIVE:::"+sharedPref.getcurrentstatus());
                                        System.out.println("next:::ACTIVE:::"+sharedPref.getnextstatus());
                                        // The kilometre value is already saved at this point, so
                                        // it stays stored even when the status change cannot be
                                        // sent offline.
                                        conn= check.checkNow(Accepted_Details.this);
                                        if(conn) {
                                            // Sends the stored current and next status for the
                                            // stored package. The starting km itself is not part
                                            // of this request.
                                            Uri.Builder builder_accept = new Uri.Builder().appendQueryParameter("OS", "Android").appendQueryParameter("deviceToken", "3sdf234dfsd34").appendQueryParameter("userName", sharedPref.getusername()).appendQueryParameter("userID", sharedPref.getuserID()).appendQueryParameter("appName", "Travelogue").appendQueryParameter("versionNumber", "1.0.5").appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo()).appendQueryParameter("packageCurrentStatus", sharedPref.getcurrentstatus()).appendQueryParameter("packageChangeStatus", sharedPref.getnextstatus()).appendQueryParameter("packageId", sharedPref.getpackageID());
                                            String query_accept = builder_accept.build().getEncodedQuery();
                                            new AsyncstatusActive(query_accept).execute();
                                        }
                                        else
                                        {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(Accepted_Details.this);
                                            builder.setTitle("Alert!");
                                            builder.setMessage("Please Check Your Network Connection");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }

                                            });

                                            // create and show the alert dialog
                                            builder.create().show();

                                        }


                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                break;

            // Status 4, set as pick up: no prompt. The change is posted straight away after a
            // connectivity check.
            case "4":
                System.out.println("current::PICKUP:::"+sharedPref.getcurrentstatus());
                System.out.println("next:::PICKUP:::"+sharedPref.getnextstatus());
                conn= check.checkNow(this);
                if(conn) {
                    Uri.Builder builder_accept = new Uri.Builder().appendQueryParameter("OS", "Android").appendQueryParameter("deviceToken", "3sdf234dfsd34").appendQueryParameter("userName", sharedPref.getusername()).appendQueryParameter("userID", sharedPref.getuserID()).appendQueryParameter("appName", "Travelogue").appendQueryParameter("versionNumber", "1.0.5").appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo()).appendQueryParameter("packageCurrentStatus", sharedPref.getcurrentstatus()).appendQueryParameter("packageChangeStatus", sharedPref.getnextstatus()).appendQueryParameter("packageId", sharedPref.getpackageID());
                    String query_accept = builder_accept.build().getEncodedQuery();
                    new AsyncstatusActive(query_accept).execute();
                }
                else
                {
                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle("Alert!");
                    builder1.setMessage("Please Check Your Network Connection");
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }

                    });

                    // create and show the alert dialog
                    AlertDialog dialog = builder1.create();
                    dialog.show();

                }


                break;

            // Status 5, set as drop: asks for start, end and total km, with start prefilled from
            // the value saved at status 3.
            case "5":
                LayoutInflater l = LayoutInflater.from(this);
                View promptsView1 = l.inflate(R.layout.prompt_drop_status, null);

                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                        this);

                alertDialogBuilder1.setView(promptsView1);

                final EditText StartingKM = (EditText) promptsView1
                        .findViewById(R.id.startingkm1);
                final EditText endKM = (EditText) promptsView1
                        .findViewById(R.id.endingkm);
                final EditText TotalKM = (EditText) promptsView1
                        .findViewById(R.id.totalkm);

                // Reads the JSON text saved by the status-3 handler and splits it on commas
                // instead of decoding it. For example, "[0,0,1500,0]" becomes "[0", "0", "1500"
                // and "0]".
                String list_string=sharedPref.getlistKM();
                System.out.println("list_string:::::::::::::::::"+list_string);
                kmEntries= Arrays.asList(list_string.split(","));

                for(Object s1:kmEntries)
                {
                    System.out.println(s1);
                }
                // pkrow picks the same slot the status-3 handler wrote. With the example above,
                // pkrow "2" gives "1500". pkrow must be a numeric string within the split list, or
                // parsing or indexing throws here.
                String KM=(String) kmEntries.get(Integer.parseInt(sharedPref.getpkrow()));
                // the stored list is a JSON array, so the first entry carries the opening bracket
                if(KM.startsWith("["))
                {
                    KM=KM.substring(1);
                }
                // The prefilled value stays editable, so whatever the driver leaves in the field
                // is what gets sent.
                StartingKM.setText(KM);
                alertDialogBuilder1
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        System.out.println("current::DROP:::"+sharedPref.getcurrentstatus());
                                        System.out.println("next:::DROP:::"+sharedPref.getnextstatus());

                                        // Accepts either both start and end filled and neither
                                        // exactly "0", or total filled and not exactly "0". Start
                                        // "1500" with total "320" passes through the total. Start
                                        // "0", end "1800" and an empty total is rejected. The
                                        // comparison is on text, so "00" counts as filled.
                                        if((StartingKM.getText().toString().length()>0&&endKM.getText().toString().length()>0&&!StartingKM.getText().toString().equals("0")&&!endKM.getText().toString().equals("0"))||(TotalKM.getText().toString().length()>0&&!TotalKM.getText().toString().equals("0")))
                                        {
                                            conn= check.checkNow(Accepted_Details.this);
                                            if(conn) {
                                                // The three km values are sent as typed, without
                                                // numeric parsing. The server receives empty strings
                                                // for fields left blank.
                                                Uri.Builder builder_accept = new Uri.Builder().appendQueryParameter("OS", "Android").appendQueryParameter("deviceToken", "3sdf234dfsd34").appendQueryParameter("userName", sharedPref.getusername()).appendQueryParameter("userID", sharedPref.getuserID()).appendQueryParameter("appName", "Travelogue").appendQueryParameter("versionNumber", "1.0.5").appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo()).appendQueryParameter("packageCurrentStatus", sharedPref.getcurrentstatus()).appendQueryParameter("packageChangeStatus", sharedPref.getnextstatus()).appendQueryParameter("packageId", sharedPref.getpackageID()).appendQueryParameter("startKM", StartingKM.getText().toString()).appendQueryParameter("endKM", endKM.getText().toString()).appendQueryParameter("totalKM", TotalKM.getText().toString());
                                                String query_accept = builder_accept.build().getEncodedQuery();
                                                new AsyncstatusActive(query_accept).execute();
                                            }
                                            else
                                            {
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(Accepted_Details.this);
                                                builder.setTitle("Alert!");
                                                builder.setMessage("Please Check Your Network Connection");
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }

                                                });

                                                // create and show the alert dialog
                                                builder.create().show();

                                            }
                                        }
                                        else
                                        {
                                            // AlertDialog buttons close their dialog, so the
                                            // prompt is already gone. The driver presses the
                                            // status button again and re-enters the values.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(Accepted_Details.this);
                                            builder.setTitle("Alert!");
                                            builder.setMessage("Fields are Mandatory");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }

                                            });

                                            // create and show the alert dialog
                                            builder.create().show();

                                        }


                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog1 = alertDialogBuilder1.create();

                // show it
                alertDialog1.show();

                break;



        }
    }


    /**
     * The action bar home item behaves like the back key and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }
    /**
     * Sets the button label for the next status from the response. Whenever the stored active flag
     * is "0", the button is hidden whatever the label. Values other than "3", "4" and "5" leave
     * the label unchanged.
     */
    private void ChangeButtonText(String nextStatus) {

        switch (nextStatus)
        {
            case "3":
                System.out.println("current_status:::ACTIVE:::::"+sharedPref.getnextstatus());
                b_status.setText("SET AS ACTIVE");
                if(sharedPref.getActive().equals("0"))
                {
                    b_status.setVisibility(View.GONE);
                }
                break;

            case "4":
                System.out.println("current_status::PICKUP::::::"+sharedPref.getnextstatus());
                b_status.setText("SET AS PICK UP");
                if(sharedPref.getActive().equals("0"))
                {
                    b_status.setVisibility(View.GONE);
                }
                break;
            case "5":
                System.out.println("current_status::::DROP::::"+sharedPref.getnextstatus());
                b_status.setText("SET AS DROP");
                if(sharedPref.getActive().equals("0"))
                {
                    b_status.setVisibility(View.GONE);
                }

                break;


        }


    }



    /**
     * Posts the encoded query to getPackages and hands the body to onPostExecute. The body is the
     * response text, the literal "not ok" for any other status code, or null when an exception
     * occurs.
     */
    class AsyncstatusAccepted extends AsyncTask<Object,Object,String>
    {
        String query,ResponseData;
        HttpURLConnection urlConnection;
        InputStream inputStream;
        byte[] outputBytes;
        ProgressDialog progressDialog;
        public AsyncstatusAccepted(String query)
        {
            this.query=query;
        }
        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and dismissed first thing in
            // onPostExecute whatever the outcome.
            progressDialog=ProgressDialog.show(Accepted_Details.this,"Loading...","Please Wait");

        }

        @Override
        protected String doInBackground(Object... arg0) {
            try {
                // The base URL comes from preferences. A missing or malformed value throws here,
                // is caught below, and leads to the null result.
                URL url = new URL(sharedPref.getServerURL()+"/getPackages");

                urlConnection = (HttpURLConnection) url.openConnection();
                // The query string is the whole request body, sent as UTF-8 bytes. setDoOutput
                // must be true for getOutputStream to allow writing.
                outputBytes = query.getBytes("UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close();

                // Only 200 reads the body. Any other code returns "not ok" rather than the
                // server's message.
                if (urlConnection.getResponseCode() == 200)
                {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    ResponseData = convertStreamToString(inputStream);

                } else {
                    ResponseData="not ok";
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResponseData;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            System.out.println("response:::ACCEPTED_DETAILS:::::"+s);
            // Only null, from an exception, shows the network alert. "not ok" is not JSON, so it
            // ends up in the JSONException catch and the views keep their contents.
            if(s!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonMainNode = jsonObject.getJSONArray("packageList");

                    // Walks every returned row and acts only on the one whose packageId equals
                    // PackageID. When no row matches, nothing on screen changes, and when several
                    // match, the last one wins.
                    for (int i = 0; i < jsonMainNode.length(); i++) {
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                        // Every key is read before any view changes. A missing key throws
                        // JSONException and leaves the screen as it was, with copyiterator, the
                        // last key read, also unchanged.
                        String packageId = jsonChildNode.getString("packageId").toString();
                        if(packageId.equals(PackageID)) {
                            String packageTitle = jsonChildNode.getString("packageTitle").toString();
                            String packageAmount = jsonChildNode.getString("packageAmount").toString();
                            String advancedAmount = jsonChildNode.getString("advanceToDriver").toString();
                            String packageStartDate = jsonChildNode.getString("packageStartDate").toString();
                            String packageTravelAgentName = jsonChildNode.getString("packageTravelAgentName").toString();
                            String packageCloseDate = jsonChildNode.getString("packageCloseDate").toString();
                            String packageBookingId = jsonChildNode.getString("packageBookingId").toString();
                            String pickupPlace = jsonChildNode.getString("pickupPlace").toString();
                            String dropPlace = jsonChildNode.getString("dropPlace").toString();
                            String guestName = jsonChildNode.getString("guestName").toString();
                            String guestPhone = jsonChildNode.getString("guestPhone").toString();
                            String noOfdays = jsonChildNode.getString("noOfDays").toString();
                            String requirements = jsonChildNode.getString("specialRequirements").toString();
                            String noOfPax = jsonChildNode.getString("noOfPax").toString();
                            String package_Itinery = jsonChildNode.getString("package_Itinery").toString();
                            String packageStatus = jsonChildNode.getString("packageStatus").toString();
                            String vehicleType = jsonChildNode.getString("vehicleType").toString();
                            String arrivalDateTime = jsonChildNode.getString("arrivalDateTime").toString();
                            String activeFlag = jsonChildNode.getString("activeFlag").toString();
                            String dropFlag = jsonChildNode.getString("dropFlag").toString();
                            copyiterator = jsonChildNode.getString("copyToClipboard").toString();

                            // activeFlag "1" shows both the button and l1. Any other value hides
                            // only the button, so l1 keeps its previous visibility.
                            if(activeFlag.equals("1")) {
                                b_status.setVisibility(View.VISIBLE);
                                l1.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                b_status.setVisibility(View.GONE);
                            }

                            int status;
                            // packageStatus must be an integer string, since a
                            // NumberFormatException is not caught by the JSONException handler.
                            // For example, status "2" gives "3", so the label becomes "SET AS
                            // ACTIVE" and the button asks for the starting km.
                            status = Integer.parseInt(packageStatus) + 1;
                            String str = Integer.toString(status);
                            // ChangeButtonText may hide the button from the stored active flag.
                            // The two preference writes after it supply the status pair that
                            // SettingKM and AsyncstatusActive send.
                            ChangeButtonText(str);
                            sharedPref.setcurrentstatus(packageStatus);
                            sharedPref.setnextstatus(str);

                            // A next status of 5 or more is the drop step, where dropFlag decides
                            // the button and panel instead of activeFlag. For example,
                            // packageStatus "4" gives 5, and the button shows only when dropFlag
                            // is "1".
                            if(status>4) {
                                if(dropFlag.equals("1")) {
                                    b_status.setVisibility(View.VISIBLE);
                                    l1.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    b_status.setVisibility(View.GONE);
                                }

                            }

                            t_arriveltime.setText(arrivalDateTime);
                            t_pkname.setText(packageTitle);
                            // The amounts are shown with a rupee prefix exactly as the server
                            // sends them, without number formatting.
                            t_rate.setText(" Rs. "+packageAmount);
                            t_rate2.setText(" Adv: Rs. "+advancedAmount);
                            t_startdate.setText("Start :"+packageStartDate);
                            t_enddate.setText("End :"+packageCloseDate);
                            t_packageBookingId.setText(packageBookingId);
                            t_vendername.setText(packageTravelAgentName);
                            t_pickupplace.setText(pickupPlace);
                            t_dropplace.setText(dropPlace);
                            t_guestname.setText(guestName);
                            t_guestno.setText(guestPhone);
                            t_nopax.setText(noOfPax);
                            t_itenery.setText(package_Itinery);
                            t_noOfdays.setText(noOfdays);
                            t_requirements.setText(requirements);
                            t_vehicletype.setText(vehicleType);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // No response, online or not: the alert tells the driver, who can open the screen again.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Accepted_Details.this);
                builder.setTitle("Alert!");
                builder.setMessage("Please Check Your Network Connection");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }

                });

                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();

            }

        }

        /**
         * Reads the stream line by line and rejoins the lines with "\n", so the result ends with a
         * newline. The stream is closed in finally even if reading fails, and whatever was read
         * before an IOException is still returned.
         */
        private String convertStreamToString(InputStream is) {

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

    /**
     * Posts the status change to changePackagesStatus and returns only the HTTP status code. The
     * response body is never read.
     */
    private class AsyncstatusActive extends AsyncTask<Object,Object,Integer>
    {
        String query,ResponseData;
        HttpURLConnection urlConnection;
        InputStream inputStream;
        byte[] outputBytes;
        ProgressDialog progressDialog;

        public AsyncstatusActive(String query)
        {
            this.query=query;
        }
        @Override
        protected void onPreExecute() {
            progressDialog=ProgressDialog.show(Accepted_Details.this,"Loading...","Please Wait");

        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            // Stays 0 when the request throws before getResponseCode, so onPostExecute treats it
            // like any other non-200 result.
            int statusCode=0;
            try {
                URL url = new URL(sharedPref.getServerURL()+"/changePackagesStatus");

                urlConnection = (HttpURLConnection) url.openConnection();
                outputBytes = query.getBytes("UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close();

                statusCode = urlConnection.getResponseCode();
                if (statusCode != 200)
                {
                    ResponseData="not ok";
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer s) {
            progressDialog.dismiss();
            System.out.println("response::::ACTIVE:::::::::"+s);
            // Any result other than 200, including 0 from an exception, only dismisses the
            // progress dialog, with no message to the driver.
            if(s==200) {

                // currentstatus still holds the status from before this change, so "4" means the
                // drop step was just sent. TabActivity opens, and the reload below still runs for
                // this activity.
                if(sharedPref.getcurrentstatus().equals("4"))
                {
                    Intent i=new Intent(Accepted_Details.this, TabActivity.class);
                    startActivity(i);
                }

                    // Reloads the package so the new status from the server rewrites the stored
                    // current and next status and the button label. Without it, pressing the
                    // button again would resend the same change.
                    conn = check.checkNow(Accepted_Details.this);
                    if (conn) {
                        // Same request as in onCreate. The packageId is still read from
                        // preferences, so the same package is fetched again.
                        Uri.Builder builder_accept = new Uri.Builder().appendQueryParameter("OS", "ANDROID").appendQueryParameter("deviceToken", "3sdf234dfsd34").appendQueryParameter("userName", sharedPref.getusername()).appendQueryParameter("userID", sharedPref.getuserID()).appendQueryParameter("appName", "Travelogue").appendQueryParameter("versionNumber", "1.0.5").appendQueryParameter("deviceInfo", sharedPref.getdeviceInfo()).appendQueryParameter("packageStatus", "").appendQueryParameter("limitStartval", "0").appendQueryParameter("limitEndval", "10").appendQueryParameter("packageId", sharedPref.getpackageID());
                        System.out.println("ID::::::1::::" + sharedPref.getpackageID());
                        String query_accept = builder_accept.build().getEncodedQuery();
                        new AsyncstatusAccepted(query_accept).execute();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(Accepted_Details.this);
                        builder.setTitle("Alert!");
                        builder.setMessage("Please Check Your Network Connection");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }

                        });

                        // create and show the alert dialog
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }

            }

        }
    }
}
