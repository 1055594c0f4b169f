/*
 * Lists the stored cloud accounts in an expandable list with every group expanded, opens the
 * explorer when an account is tapped, and offers to delete an account on long press. onCreate puts
 * this fragment into the hosting MainActivity's homeFragment field, so the activity can call
 * refreshValues, which rebuilds the list and hides the activity's sweetIndicator that the delete
 * path shows. A tapped account reaches the explorer through the shared ApiManager singleton's
 * selectedAccount, and a starting path chosen by account type goes into the intent extras.
 */
package com.norvara.app.cloudbuckit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.norvara.app.cloudbuckit.ExplorerActivity;
import com.norvara.app.cloudbuckit.MainActivity;
import com.norvara.app.cloudbuckit.R;
import com.norvara.app.cloudbuckit.adapters.AccountsAdapter;
import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;

public class HomeFragment extends Fragment  {

    /**
     * Set by a cast in onCreate, so this fragment must only be attached to a MainActivity or the
     * cast throws ClassCastException.
     */
    private MainActivity mContext;

    private AccountsAdapter mAdapter;

    private ExpandableListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mContext is set before the adapter below is built
        // from it.
        mContext = (MainActivity)getActivity();
        mContext.homeFragment = this;
    }

    /**
     * Builds a new AccountsAdapter instead of updating the old one, then expands the groups again,
     * because the list starts collapsed after setAdapter. listView is only assigned in
     * onCreateView, so calling this before the view exists throws NullPointerException.
     */
    public void refreshValues() {
        mAdapter = new AccountsAdapter(mContext);
        listView.setAdapter(mAdapter);
        int count = mAdapter.getGroupCount();
        // Positions run from 1 to count and expand position minus 1, so groups 0 to count-1 open:
        // with 3 groups it expands 0, 1 and 2, and with 0 groups it expands nothing.
        for (int position = 1; position <= count; position++)
            listView.expandGroup(position - 1);
        mContext.sweetIndicator.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        listView = (ExpandableListView)view.findViewById(R.id.listView);
        mAdapter = new AccountsAdapter(mContext);
        listView.setAdapter(mAdapter);

        int count = mAdapter.getGroupCount();
        for (int position = 1; position <= count; position++)
            listView.expandGroup(position - 1);

        // Returning true marks the child click as handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // close all connections
                ApiManager.getInstance().resetAllClients();

                // The chosen account travels through the ApiManager singleton, not through the
                // intent.
                ApiManager.getInstance().selectedAccount = mAdapter.getChild(groupPosition,childPosition);
                Intent myIntent = new Intent(mContext, ExplorerActivity.class);
                // Each type is tested on its own: a type matching none of these strings adds no
                // mainPath extra, and a null accountType throws NullPointerException.
                if (ApiManager.getInstance().selectedAccount.accountType.equals("Dropbox"))
                    myIntent.putExtra("mainPath", "/");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("GoogleDrive"))
                    myIntent.putExtra("mainPath", "root");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("OneDrive"))
                    myIntent.putExtra("mainPath", "me/skydrive/files");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("Box"))
                    myIntent.putExtra("mainPath", "0");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("Copy"))
                    myIntent.putExtra("mainPath", "/");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("SugarSync"))
                    myIntent.putExtra("mainPath", "/");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("Evernote"))
                    myIntent.putExtra("mainPath", "/");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("Mega"))
                    myIntent.putExtra("mainPath", "/");
                if (ApiManager.getInstance().selectedAccount.accountType.equals("FTP"))
                    myIntent.putExtra("mainPath", "/");
                startActivity(myIntent);
                return true;
            }
        });

        // Only child rows open the delete dialog; for a group header this returns false, so the
        // long press is not consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                    // Declared final so the dialog's inner listener classes can capture them.
                    final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                    final int childPosition = ExpandableListView.getPackedPositionChild(id);

                    new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.app_name))
                            .setContentText("Are you sure you want to delete this account?")
                            .setConfirmText(getString(R.string.dialog_confirm))
                            .setCancelText(getString(R.string.dialog_cancel))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The dialog is closed first, and the progress indicator
                                        // is shown just before deleteAccount is called.
                                        sweetAlertDialog.dismiss();
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {                                                                        mContext.sweetIndicator.show();
                                                // The account is looked up from mAdapter when the
                                                // user confirms, not when the row was long-pressed,
                                                // so if refreshValues has replaced the adapter by
                                                // then, the same positions index the new one.
                                                ApiManager.getInstance().deleteAccount(mContext,mAdapter.getChild(groupPosition,childPosition));
                                            }
                                        });
                                }
                            }).show();

                    return true;
                }
                return false;
            }
        });

        return view;

    }

}
