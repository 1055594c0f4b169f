/*
 * Shows the login form, prefilled with the last saved username, and checks locally that neither
 * field is empty. It then sends the trimmed username and the MD5 of the trimmed password through
 * ApiManager.mUrlManager.login. The reply body is compared against two error constants; any other
 * body is parsed as JSON, and its License expiry is checked against the current time. On success
 * the username is saved to preferences, the JSON is handed to ApiManager.getUserDetails, this
 * screen is finished and MainActivity is started; every other outcome ends in an error dialog.
 */
package com.norvara.app.cloudbuckit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.global.Constants;
import com.norvara.app.cloudbuckit.utilities.Preferences;
import com.norvara.app.cloudbuckit.utilities.Utilities;
import com.norvara.app.cloudbuckit.widgets.EditTextViewWithFont;
import com.norvara.app.cloudbuckit.widgets.TextViewWithFont;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Date;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    private EditTextViewWithFont password;
    private EditTextViewWithFont username;
    private ProgressWheel progressBar;
    private TextViewWithFont loginBtn;
    private TextViewWithFont registerBtn;
    private TextViewWithFont forgotPassBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditTextViewWithFont) findViewById(R.id.username);
        password =  (EditTextViewWithFont) findViewById(R.id.password);
        progressBar = (ProgressWheel) findViewById(R.id.progressBar);
        loginBtn = (TextViewWithFont) findViewById(R.id.loginBtn);
       // Restores the value saved under "username" after the last successful login, so a returning
       // user only types the password.
       username.setText(Preferences.getSharedPrefValue(LoginActivity.this, "username"));
        registerBtn = (TextViewWithFont) findViewById(R.id.registerBtn);
        forgotPassBtn = (TextViewWithFont) findViewById(R.id.forgotPassBtn);

        // The forgot-password and register buttons both open the same web page in an external app
        // through ACTION_VIEW, so no result ever comes back to this screen.
        forgotPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                startActivity(browserIntent);
            }
        });


        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                startActivity(browserIntent);
            }
        });


       loginBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The username is checked before the password, so only one dialog appears per tap.
               // Only the username field shakes. Both checks use the untrimmed text.
               if(username.getText().toString().length() < 1)
               {

                   Animation shake = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
                   username.startAnimation(shake);
                   new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                           .setTitleText(getString(R.string.warning_oops))
                           .setContentText(getString(R.string.error_username))
                           .show();

               }
               else if(password.getText().toString().length() < 1)
               {
                   new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                           .setTitleText(getString(R.string.warning_oops))
                           .setContentText(getString(R.string.error_password))
                           .show();
               }
               else
               {
                   // The click listener already runs on the UI thread, so runOnUiThread calls
                   // loginUser at once rather than deferring it.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           loginUser();
                       }
                   });

               }
           }
       });

    }

    /**
     * Puts the screen into a busy state, then sends the login request. Every outcome of the
     * asynchronous callback undoes that busy state.
     */
    private void loginUser()
    {

        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button while a request is pending keeps a second tap from sending a
        // duplicate login.
        loginBtn.setEnabled(false);
        indicator.show();

        // The returned instance is discarded. The call is made before the static mUrlManager field
        // is read on the next line.
        ApiManager.getInstance();
        ApiManager.mUrlManager.login(username.getText().toString().trim(),Utilities.convertStringToMd5(password.getText().toString().trim()), new Callback<Response>() {
            @Override
            public void success(Response resp, Response response) {
                // The busy state is cleared before the body is parsed, so the button is re-enabled
                // even when parsing throws and the catch block shows its dialog.
                indicator.dismiss();
                progressBar.setVisibility(View.INVISIBLE);
                loginBtn.setEnabled(true);
                try {


                    // The body is compared as a whole string, so only an exact match with a
                    // constant selects one of the two error dialogs; anything else goes to JSON
                    // parsing.
                    String body = Utilities.convertTypedInputToString(resp.getBody());

                    if(body.equals(Constants.USER_ERROR))
                    {
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.warning_oops))
                                .setContentText("Your username is incorrect")
                                .show();
                    }
                    else if(body.equals(Constants.PASS_ERROR))
                    {
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.warning_oops))
                                .setContentText("Your password is incorrect")
                                .show();
                    }
                    else {


                        // A missing License or ExpirationDate key, or a body that is not JSON,
                        // throws here and lands in the server-down dialog.
                        JSONObject obj = new JSONObject(body);
                        // Removes the wrapper around the millisecond count, for example
                        // "/Date(1500+0000)/" becomes "1500". A different offset suffix would
                        // remain and make Long.valueOf throw.
                        String expiryDateString = obj.getJSONObject("License").getString("ExpirationDate").replace("/Date(", "").replace("+0000)/", "");
                        Date date = new Date();
                        // null+"" is the string "null", so a value that reads as "null" skips the
                        // expiry check and logs in directly, as in the else branch below.
                        if (!expiryDateString.equals(null+"")) {
                            // Both sides are milliseconds since the epoch, so the login goes ahead
                            // only while the current time is strictly before the expiry instant.
                            if (date.getTime() < Long.valueOf(expiryDateString)) {


                                Preferences.saveSharedPrefValue(LoginActivity.this, "username", username.getText().toString());
                                ApiManager.getInstance().getUserDetails(obj);
                                // finish runs before MainActivity starts, so pressing back from
                                // the main screen does not return here.
                                finish();
                                Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
                                LoginActivity.this.startActivity(myIntent);
                            }
                            else
                            {
                                new SweetAlertDialog(LoginActivity.this, 1)
                                        .setTitleText(getString(R.string.warning_oops))
                                        .setContentText("Unable to vaildate your account. Please check if your liscence is expired or not")
                                        .show();
                            }

                        }
                        else
                        {

                            Preferences.saveSharedPrefValue(LoginActivity.this, "username", username.getText().toString());
                            ApiManager.getInstance().getUserDetails(obj);
                            finish();
                            Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
                            LoginActivity.this.startActivity(myIntent);
                        }
                    }

                } catch (Exception e) {
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.warning_oops))
                            .setContentText(getString(R.string.error_server_down))
                            .show();
                }





            }
            @Override
            public void failure(RetrofitError error) {
                // Unlike the success path, a transport failure also dismisses sweetIndicator, and
                // shows Retrofit's localized message instead of a string resource.
                indicator.dismiss();
                loginBtn.setEnabled(true);
                sweetIndicator.dismiss();
                progressBar.setVisibility(View.INVISIBLE);

                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText(error.getLocalizedMessage())
                        .show();
            }
        });




    }



}
