/*
 * Hosts three bottom tabs (home, add account, settings), each of which swaps a fragment into
 * R.id.fragmentContainer. The home tab is shown on start. Each tap first resets all three icons
 * through resetMenuBtns, then highlights the chosen one. As the login result callback, the
 * activity forwards a successful result to the current addAccountFragment and dismisses
 * sweetIndicator otherwise.
 */
package com.norvara.app.cloudbuckit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evernote.client.android.login.EvernoteLoginFragment;
import com.norvara.app.cloudbuckit.fragments.AddAccountFragment;
import com.norvara.app.cloudbuckit.fragments.HomeFragment;
import com.norvara.app.cloudbuckit.fragments.SettingsFragment;

public class MainActivity extends BaseActivity implements EvernoteLoginFragment.ResultCallback {


    private ImageView settingsBtnImg,mainBtnImg,accountBtnImg;
    private LinearLayout mainBtn,accountBtn,settingsBtn;
    public HomeFragment homeFragment;
    /**
     * Assigned only when the account tab is tapped, so onLoginFinished(true) relies on that tab
     * having been opened since the activity was created.
     */
    public AddAccountFragment addAccountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        settingsBtnImg = (ImageView) findViewById(R.id.settingsBtnImg);
        mainBtnImg = (ImageView) findViewById(R.id.homeBtnImg);
        accountBtnImg = (ImageView) findViewById(R.id.accountBtnImg);
        mainBtn = (LinearLayout) findViewById(R.id.homeBtn);
        accountBtn = (LinearLayout) findViewById(R.id.accountBtn);
        settingsBtn = (LinearLayout) findViewById(R.id.settingsBtn);

        mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuBtns();
                mainBtnImg.setImageResource(R.drawable.home_btn_pressed);
                // replace removes whatever fragment the container holds. Each tap builds a fresh
                // instance, even when the tab is already showing.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.fragmentContainer, new HomeFragment())
                        .commit();
            }
        });

        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuBtns();
                // A new instance replaces the stored reference on every tap, so the callback
                // always reaches the fragment currently in the container.
                addAccountFragment = new AddAccountFragment();
                accountBtnImg.setImageResource(R.drawable.add_acc_btn_pressed);
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.fragmentContainer, addAccountFragment)
                        .commit();
            }
        });

        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuBtns();
                settingsBtnImg.setImageResource(R.drawable.settings_btn_pressed);
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.fragmentContainer, new SettingsFragment())
                        .commit();
            }
        });

        // Clears every icon before the home icon is highlighted, matching the order the tap
        // handlers use.
        resetMenuBtns();

        //default home
        mainBtnImg.setImageResource(R.drawable.home_btn_pressed);
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragmentContainer, new HomeFragment())
                .commit();
    }

    /**
     * Returns all three tab icons to their unpressed images. Callers then set exactly one pressed
     * image, so only one tab appears selected at a time.
     */
    private void resetMenuBtns()
    {
        mainBtnImg.setImageResource(R.drawable.home_btn);

        accountBtnImg.setImageResource(R.drawable.add_acc_btn);

        settingsBtnImg.setImageResource(R.drawable.settings_btn);
    }

    @Override
    public void onLoginFinished(boolean successful) {
        // On success the result is passed on to addAccountFragment.authenticateEvernote; on
        // failure only sweetIndicator is dismissed.
        if(successful) {
           addAccountFragment.authenticateEvernote();
        }
        else
        {
            sweetIndicator.dismiss();
        }
    }
}
