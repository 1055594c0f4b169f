/*
 * Turns the server's JSON for linked storage and service accounts into AccountModel objects
 * grouped by service. getAccountsFromJson looks up one array for each known service key and passes
 * it to getAccountFromJson. That method builds one account per array element and sets its
 * accountType to the key. Both methods swallow parse errors, so callers always get a collection
 * back, possibly empty, and never an exception.
 */
package com.norvara.app.cloudbuckit.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one account. Each field is public and stays null or 0 when its JSON key is absent.
 */
public class AccountModel {
    public String title;
    public long userId;
    public long DBID;
    public String refreshToken;
    public String authToken;
    public String accessToken;
    public String accessTokenSecret;
    public String serviceId;
    public String server;
    public String password;
    public String username;
    public String port;
    public String securityMode;
    public String accountType;
    public String noteStoreUrl;

    /**
     * Builds one account per element of jo, in array order. Every key is optional, so an element
     * with none of them still yields an account holding only accountType. An element that is not
     * an object, or that fails a read, throws inside the try and is dropped whole, because the add
     * comes last. The loop then goes on with the next index. An empty array gives an empty list.
     */
    public static ArrayList<AccountModel> getAccountFromJson(JSONArray jo,String type){
        ArrayList<AccountModel> accounts=new ArrayList<>();
        for(int index=0;index<jo.length();index++)
            try {
                JSONObject accountObject=jo.getJSONObject(index);
                AccountModel account=new AccountModel();
                if (accountObject.has("UserID"))account.userId=accountObject.getLong("UserID");
                if (accountObject.has("ID"))account.DBID=accountObject.getLong("ID");
                if (accountObject.has("RefreshToken"))account.refreshToken=accountObject.getString("RefreshToken");
                if (accountObject.has("AuthToken"))account.authToken=accountObject.getString("AuthToken");
                if (accountObject.has("Title"))account.title=accountObject.getString("Title");
                if (accountObject.has("AccessToken"))account.accessToken=accountObject.getString("AccessToken");
                if (accountObject.has("AccessTokenSecret"))account.accessTokenSecret=accountObject.getString("AccessTokenSecret");
                if (accountObject.has("ServiceID"))account.serviceId=accountObject.getString("ServiceID");
                if (accountObject.has("Password"))account.password=accountObject.getString("Password");
                if (accountObject.has("Server"))account.server=accountObject.getString("Server");
                if (accountObject.has("Port"))account.port=accountObject.getString("Port");
                if (accountObject.has("SecurityMode"))account.securityMode=accountObject.getString("SecurityMode");
                if (accountObject.has("UserName"))account.username=accountObject.getString("UserName");
                // Both spellings are read. When an element carries both, this later read wins, so
                // {"UserName":"a","Username":"b"} gives username "b".
                if (accountObject.has("Username"))account.username=accountObject.getString("Username");
                if (accountObject.has("NoteStoreUrl"))account.noteStoreUrl=accountObject.getString("NoteStoreUrl");
                account.accountType=type;
                accounts.add(account);
            } catch (Exception ignored) {}
        return accounts;
    }
    /**
     * Fills the map in a fixed order, Dropbox first and Evernote last, and the LinkedHashMap keeps
     * that order for iteration. A service whose key is missing throws from getJSONArray and is
     * skipped. A service whose array is empty is skipped too, so each key in the result comes from
     * a non-empty array. Its list can still be empty if every element was dropped.
     */
    public static LinkedHashMap<String,ArrayList<AccountModel>> getAccountsFromJson(JSONObject jo){
        LinkedHashMap<String,ArrayList<AccountModel>> accounts=new LinkedHashMap<>();
        try {
            if (jo.getJSONArray("Dropbox").length()>0)accounts.put("Dropbox",getAccountFromJson(jo.getJSONArray("Dropbox"),"Dropbox"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("GoogleDrive").length()>0)accounts.put("GoogleDrive",getAccountFromJson(jo.getJSONArray("GoogleDrive"),"GoogleDrive"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("OneDrive").length()>0)accounts.put("OneDrive",getAccountFromJson(jo.getJSONArray("OneDrive"),"OneDrive"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("Box").length()>0)accounts.put("Box",getAccountFromJson(jo.getJSONArray("Box"),"Box"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("SugarSync").length()>0)accounts.put("SugarSync",getAccountFromJson(jo.getJSONArray("SugarSync"),"SugarSync"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("Copy").length()>0)accounts.put("Copy",getAccountFromJson(jo.getJSONArray("Copy"),"Copy"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("FTP").length()>0)accounts.put("FTP",getAccountFromJson(jo.getJSONArray("FTP"),"FTP"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("Flickr").length()>0)accounts.put("Flickr",getAccountFromJson(jo.getJSONArray("Flickr"),"Flickr"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("Instagram").length()>0)accounts.put("Instagram",getAccountFromJson(jo.getJSONArray("Instagram"),"Instagram"));
        } catch (JSONException ignored) {}
        try {
            if (jo.getJSONArray("Evernote").length()>0)accounts.put("Evernote",getAccountFromJson(jo.getJSONArray("Evernote"),"Evernote"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }
}
