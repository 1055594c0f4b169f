/*
 * Feeds an expandable list from ApiManager's account map: a group per service key, a child per
 * AccountModel, each row showing its title. The map reference and a copy of its keys are taken
 * once in the constructor, so positions stay tied to that snapshot. After accountsAnswer replaces
 * mUser.accounts with a new map, showing the change takes a new adapter.
 */
package com.norvara.app.cloudbuckit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvara.app.cloudbuckit.MainActivity;
import com.norvara.app.cloudbuckit.R;
import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;
import com.norvara.app.cloudbuckit.utilities.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The signed-in user's accounts: one group per service, in the user's order, one row per account.
 */
public class AccountsAdapter extends BaseExpandableListAdapter {

    private final MainActivity mContext;
    private final LinkedHashMap<String, ArrayList<AccountModel>> accounts;
    /**
     * Group positions index this list, whose order follows the map's keys at construction.
     */
    private final ArrayList<String> services;

    public AccountsAdapter(MainActivity context) {
        mContext = context;
        accounts = ApiManager.getInstance().mUser.accounts;
        services = new ArrayList<>(accounts.keySet());
    }

    @Override
    public int getGroupCount() {
        return services.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looked up by key through services, so group and child counts come from the same
        // snapshot.
        return accounts.get(services.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return services.get(groupPosition);
    }

    @Override
    public AccountModel getChild(int groupPosition, int childPosition) {
        return accounts.get(services.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled group row is reused, and its text and icon are set again on every call,
            // so no stale values remain.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_account_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getGroup(groupPosition));
        ((ImageView) convertView.findViewById(R.id.accountImg)).setImageResource(Utilities.setStorageResource(getGroup(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Child rows are recycled the same way; only the title is set.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_account_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getChild(groupPosition, childPosition).title);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to report taps on accounts.
        return true;
    }
}
