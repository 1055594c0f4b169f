/*
 * Reads one license from a JSON object, with ExpirationDate, ID, Key, Status and Type read in that
 * order and required. A missing key stops the reads there, prints a stack trace and returns the
 * partly filled license. For example, a missing Key leaves key null and status, type and userId at
 * 0.
 */
package com.norvara.app.cloudbuckit.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LicenseModel {
    public String expirationDate;
    public String key;
    public long DBID;
    public long status;
    public long type;
    public long userId;
    public static LicenseModel getLicenseFromJson(JSONObject jo){
        LicenseModel license=new LicenseModel();
        try {
            license.expirationDate=jo.getString("ExpirationDate");
            license.DBID=jo.getLong("ID");
            license.key=jo.getString("Key");
            license.status=jo.getLong("Status");
            license.type=jo.getLong("Type");
            if (jo.has("UserId"))license.userId=jo.getLong("UserId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return license;
    }
}
