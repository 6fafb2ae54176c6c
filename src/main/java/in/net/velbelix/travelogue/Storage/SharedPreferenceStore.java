/*
 * Keeps the app's settings and session values, mostly strings plus one int, in a single private
 * SharedPreferences file named "settings", so every instance reads and writes the same data. Each
 * setter opens a fresh editor, writes one key and commits synchronously, so a getter called right
 * after sees the new value. A missing key never fails: getters return a per-key default, mostly
 * "no", but null for the status, row, KM, list and active keys, and 0 for the limit.
 */
package in.net.velbelix.travelogue.Storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceStore {

    private static final String SHARED_PREFS = "settings";
    private static final String PACKAGE_ID_KEY = "1234";
    private SharedPreferences prefs;
    /**
     * Every setter reassigns this field and none reads it later, so no state carries over between
     * calls and setters can run in any order.
     */
    private SharedPreferences.Editor edit;

    public SharedPreferenceStore(Context context) {

        prefs = context.getSharedPreferences(SHARED_PREFS, context.MODE_PRIVATE);
    }

    // The package ID is stored under the key "1234".
    public String setpackageID(String pk_id) {
        edit = prefs.edit();
        edit.putString(PACKAGE_ID_KEY, pk_id);
        edit.commit();
        // Returns its argument unchanged, so a caller can store and use the value in one
        // expression; setcurrentstatus does the same.
        return pk_id;
    }

    public String getpackageID() {
        // An unset package ID comes back as "no", not null, so callers must compare against that
        // string.
        return prefs.getString(PACKAGE_ID_KEY, "no");
    }

    public void setusername(String username) {
        edit = prefs.edit();
        edit.putString("username", username);
        edit.commit();
    }

    public void setflag(String userType) {
        edit = prefs.edit();
        edit.putString("flag", userType);
        edit.commit();
    }

    public String getflag() {
        return prefs.getString("flag", "no");
    }

    public void setdeviceInfo(String deviceInfo) {
        edit = prefs.edit();
        edit.putString("deviceInfo", deviceInfo);
        edit.commit();
    }

    public String getdeviceInfo() {
        // With nothing stored, this returns the literal key name "deviceInfo" rather than "no" or
        // null.
        return prefs.getString("deviceInfo", "deviceInfo");
    }




    public void setuserID(String userID) {
        edit = prefs.edit();
        edit.putString("userID", userID);
        edit.commit();
    }

    public String getuserID() {
        return prefs.getString("userID", "no");
    }

    public String getusername() {
        return prefs.getString("username", "no");
    }

    public void setpassword(String password) {
        edit = prefs.edit();
        edit.putString("password", password);
        edit.commit();
    }

    public String getPassword() {
        return prefs.getString("password", "no");
    }

    public void setServerURL(String ServerURL) {
        edit = prefs.edit();
        edit.putString("ServerURL", ServerURL);
        edit.commit();
    }

    public String getServerURL() {
        return prefs.getString("ServerURL", "no");
    }


    public String setcurrentstatus(String status) {
        edit = prefs.edit();
        edit.putString("currentstatus", status);
        edit.commit();

        return status;
    }

    public String getcurrentstatus() {
        // Null here means no status has been saved yet.
        return prefs.getString("currentstatus", null);
    }


    public void setnextstatus(String nextstatus) {
        edit = prefs.edit();
        edit.putString("nextstatus", nextstatus);
        edit.commit();
    }

    public String getnextstatus() {
        return prefs.getString("nextstatus", null);
    }

    public void setpkrow(int pkrow) {
        edit = prefs.edit();
        // The row is stored as a string, so setpkrow(5) is read back by getpkrow as "5", and the
        // caller must parse it; the result is null if it was never set.
        edit.putString("row", String.valueOf(pkrow));
        edit.commit();
    }

    public String getpkrow() {
        return prefs.getString("row", null);
    }

    public String getKM() {
        return prefs.getString("key", null);
    }


    public void setKM(String sKM) {
        edit = prefs.edit();
        edit.putString("key", sKM);
        edit.commit();
    }


    public void setlistKM(String KM) {
        edit = prefs.edit();
        edit.putString("list", KM);
        edit.commit();
    }

    public String getlistKM() {
        return prefs.getString("list", null);
    }

    public void setlimit(int limit) {
        edit = prefs.edit();
        edit.putInt("limit", limit);
        edit.commit();
    }

    public int getlimit() {
        // Returns 0 when no limit has been saved, which looks the same as an explicitly saved 0.
        return prefs.getInt("limit", 0);
    }

    public void setActive(int flag) {
        edit = prefs.edit();
        // Stored as a string, like the row: setActive(1) is read back by getActive as "1".
        edit.putString("action_flag", String.valueOf(flag));
        edit.commit();
    }

    public String getActive() {
        return prefs.getString("action_flag", null);
    }
}
