/*
 * Builds a user, with its linked accounts and license, from one JSON object. It reads each known
 * key only when present and passes the nested Accounts and License objects to AccountModel and
 * LicenseModel.
 */
package com.norvara.app.cloudbuckit.models;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserModel {
    public String firstName;
    public String lastName;
    public String DBID;
    public String role;
    public boolean forumLoginStatus;
    public String signUpDate;
    public String username;
    public String password;
    public String accessKey;
    public String email;
    public String licenseId;
    public LicenseModel license;
    /**
     * Starts empty, so accounts is non-null even when the JSON has no Accounts key.
     */
    public LinkedHashMap<String, ArrayList<AccountModel>> accounts=new LinkedHashMap<>();
    public static UserModel getClientFromJson(JSONObject jo){
        UserModel myUser=new UserModel();
        try {
            if (jo.has("Firstname"))myUser.firstName=jo.getString("Firstname");
            if (jo.has("ForumLoginStatus"))myUser.forumLoginStatus=jo.getBoolean("ForumLoginStatus");
            if (jo.has("ID"))myUser.DBID=jo.getString("ID");
            if (jo.has("Lastname"))myUser.lastName=jo.getString("Lastname");
            if (jo.has("Role"))myUser.role=jo.getString("Role");
            if (jo.has("SignUpDate"))myUser.signUpDate=jo.getString("SignUpDate");
            if (jo.has("Username"))myUser.username=jo.getString("Username");
            if (jo.has("AccessKey"))myUser.accessKey=jo.getString("AccessKey");
            if (jo.has("Email"))myUser.email=jo.getString("Email");
            if (jo.has("LicenseID"))myUser.licenseId=jo.getString("LicenseID");
            if (jo.has("Password"))myUser.password=jo.getString("Password");
            // Reads stop at the first failure, and the user built so far is returned. Since
            // Accounts is read before License, an Accounts value that is not an object also leaves
            // license null.
            if (jo.has("Accounts")){
                myUser.accounts=AccountModel.getAccountsFromJson(jo.getJSONObject("Accounts"));
            }
            // Without a License key, license stays null.
            if (jo.has("License")){
                myUser.license=LicenseModel.getLicenseFromJson(jo.getJSONObject("License"));
            }
        } catch (Exception ignored) {
        }
        return myUser;
    }
}
