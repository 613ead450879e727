/*
 * Backs the account ListView with one plain TextView per account, showing its login name and
 * reusing the views the list hands back.
 */
package com.obvanix.pd.UI.Account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanix.pd.account.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts of AutoLoginDialog, one login name a row.
 */
public class AccountListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so the list can ask for a count before setData runs.
     */
    private List<Account> accounts = new ArrayList<>();

    public AccountListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Account> accounts) {
        // The given list is kept as is, not copied, and must not be null, since getCount calls
        // size() on it.
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setText(accounts.get(position).getLoginName());
        return view;
    }
}
