package com.norvara.app.cloudbuckit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;

/**
 * Every screen's base: holds the two progress indicators that the screens and ApiManager show
 * and dismiss while work is under way.
 */
public class BaseActivity extends FragmentActivity {

    public ProgressDialog indicator;
    public SweetAlertDialog sweetIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indicator = new ProgressDialog(this);
        indicator.setMessage("Please wait...");
        indicator.setCancelable(false);
        sweetIndicator = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
    }
}
