/*
 * Runs the settings screen: it shows the installed version name, switches the stored
 * "shouldDeleteFiles" flag, and opens an email chooser for feedback or a browser for the website.
 * The flag defaults to true wherever it is read. setupValues picks the on or off icon from the
 * stored value, and it runs on creation and after every toggle so the icon matches what is saved.
 */
package com.norvara.app.cloudbuckit.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvara.app.cloudbuckit.MainActivity;
import com.norvara.app.cloudbuckit.R;
import com.norvara.app.cloudbuckit.utilities.Preferences;
import com.norvara.app.cloudbuckit.widgets.TextViewWithFont;

public class SettingsFragment extends Fragment {

    private MainActivity mContext;

    private TextViewWithFont versionText;

    private RelativeLayout feedbackBtn;

    private RelativeLayout websiteBtn;

    private ImageView deleteBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mContext = (MainActivity)getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        versionText = (TextViewWithFont)view.findViewById(R.id.version);
        feedbackBtn = (RelativeLayout)view.findViewById(R.id.feedbackBtn);
        websiteBtn = (RelativeLayout)view.findViewById(R.id.websiteBtn);
        // The view with id notifBtn is the toggle for the shouldDeleteFiles preference.
        deleteBtn = (ImageView) view.findViewById(R.id.notifBtn);

        // If the package info cannot be read, the exception is swallowed and the version text
        // keeps its layout default.
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionText.setText("Version " + pInfo.versionName);
        } catch (Exception e) {
        }

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag with default true and saves the opposite, so the first tap on an
                // unset flag stores false. setupValues then redraws the icon from the newly saved
                // value.
                Preferences.saveBoolSharedPrefValue(mContext, "shouldDeleteFiles", !Preferences.getBoolSharedPrefValue(mContext, "shouldDeleteFiles", true));
                setupValues();

            }
        });

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Feedback on CloudBuckIt");
                try {
                    // If no activity can handle the intent, ActivityNotFoundException is caught
                    // and a toast is shown instead of crashing.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        websiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the URL with ACTION_VIEW; with no app able to view it, the catch below
                    // shows a toast.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.site.example/"));
                    startActivity(browserIntent);

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(mContext, "There are no browsers installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Sets the initial icon once deleteBtn is bound and before the view is returned.
        setupValues();

        return view;
    }

    /**
     * Uses the same default of true as the toggle, so an unset flag shows notification_on, and the
     * next tap saves false. It dereferences deleteBtn, so it must only run after onCreateView has
     * bound it.
     */
    private void setupValues() {

        if (Preferences.getBoolSharedPrefValue(mContext, "shouldDeleteFiles", true))
            deleteBtn.setImageResource(R.drawable.notification_on);
        else
            deleteBtn.setImageResource(R.drawable.notification_off);

    }
}
