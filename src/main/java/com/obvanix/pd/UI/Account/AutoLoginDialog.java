/*
 * Lists up to five saved accounts and logs the selected one in by user id and token, or logs in at
 * once with a name and password passed in the bundle. Requests use AutoLoginCallback, which
 * receives this dialog, and the progress dialog uses AutoLoginDialogListener. The list view opens
 * and closes from the account text and closes when an account is picked.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.Account;
import com.obvanix.pd.account.AccountDao;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.password.AccountApi;

import java.util.List;

/**
 * First screen when accounts are saved: the last account (or one picked from the list) logs in
 * with its token. Given login_name and login_password (after registering or retrieving a
 * password), it logs in with them at once. A saved WeChat account whose login fails is offered
 * WeChat authorisation again (WechatReloginDialog).
 */
public class AutoLoginDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;
    private Bundle args;
    private AccountDao accountDao;
    private List<Account> accountList;
    /**
     * Index into accountList of the account shown and used by Log in; it starts at the first
     * account returned.
     */
    private int selectedIndex = 0;
    private AccountListAdapter adapter;
    private TextView accountText;
    private ListView listView;
    private View loginButton, otherButton;

    public static AutoLoginDialog newInstance(Bundle args) {
        AutoLoginDialog fragment = new AutoLoginDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Static accessors give package-level helpers access to this dialog's private state.
     */
    static Activity hostActivity(AutoLoginDialog owner) { return owner.activity; }
    static Bundle getBundle(AutoLoginDialog owner) { return owner.args; }
    static AccountDao getAccountDao(AutoLoginDialog owner) { return owner.accountDao; }
    static List<Account> getAccountList(AutoLoginDialog owner) { return owner.accountList; }
    static void setAccountList(AutoLoginDialog owner, List<Account> list) { owner.accountList = list; }
    static int getSelectedIndex(AutoLoginDialog owner) { return owner.selectedIndex; }
    static void setSelectedIndex(AutoLoginDialog owner, int index) { owner.selectedIndex = index; }
    static AccountListAdapter getAdapter(AutoLoginDialog owner) { return owner.adapter; }
    static TextView getAccountText(AutoLoginDialog owner) { return owner.accountText; }

    /** Closes the account list. */
    static void refreshAccountView(AutoLoginDialog owner) {
        owner.listView.setVisibility(View.GONE);
    }

    static void handleLoginResult(AutoLoginDialog owner, String data) {
        ((PDSDKMainActivity) owner.activity).loginDone(data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_fragment_autologin", activity), container, false);
        args = getArguments();
        accountText = (TextView) view.findViewById(ResIdUtil.getViewId("pd_sdk_autologin_account"));
        listView = (ListView) view.findViewById(ResIdUtil.getViewId("pd_sdk_autologin_list"));
        loginButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_autologin_commit"));
        otherButton = view.findViewById(ResIdUtil.getViewId("pd_sdk_autologin_other"));
        accountText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        // Accounts come from the shared AccountManager's DAO and are read once per view creation.
        accountDao = AccountManager.getInstance().getAccountDao();
        // At most five accounts. The list may be empty, which the isEmpty checks below guard
        // against.
        accountList = accountDao.getRecentAccounts(5);
        adapter = new AccountListAdapter(activity);
        adapter.setData(accountList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // With accounts saved, the first one returned is shown by default, matching selectedIndex
        // 0.
        if (!accountList.isEmpty()) {
            accountText.setText(accountList.get(0).getLoginName());
        }
        String name = args.getString("login_name");
        String password = args.getString("login_password");
        // Both name and password must be present; with either missing, the dialog only waits for a
        // tap.
        if (name != null && password != null) {
            accountText.setText(name);
            showLoading();
            // Empty user id, token and account type mark this as a password login, not a
            // saved-token one.
            AccountApi.login(activity, name, password, new AutoLoginCallback(this, "", "", name, "") {
                @Override
                public void onFailed(int errorCode, String errorMsg, Object info) {
                    // A typed name and password: an account to activate goes to activation, as on
                    // the login screen, and logs in again after it. Other failures drop no saved
                    // account: the screen shows the selected one again (Log in logs in only that
                    // one), or with none saved the login screen opens.
                    if (errorCode == 10112110 || errorCode == 10112208) {
                        // Both codes reach the shared handling as 10112409, so they take that
                        // code's path instead of their own.
                        super.onFailed(10112409, errorMsg, info);
                        return;
                    }
                    ((PDSDKMainActivity) activity).dismissLoading();
                    // Dropping the password stops a recreated view from repeating this login,
                    // since onCreateView retries whenever both keys are set.
                    args.remove("login_password");
                    if (accountList.isEmpty()) {
                        ((PDSDKMainActivity) activity).switchFragment("PDSDKLoginFragment", args);
                    } else {
                        // Showing the selected account again (index 0 unless one was picked)
                        // replaces the typed name set above.
                        accountText.setText(accountList.get(selectedIndex).getLoginName());
                    }
                }
            });
        }
        return view;
    }

    private void showLoading() {
        ((PDSDKMainActivity) activity).showProgress(activity.getString(ResIdUtil.getStringId("pd_sdk_msg_logining")), new AutoLoginDialogListener(this));
    }

    private void tokenLogin() {
        // There is nothing to log in with when no account is saved.
        if (accountList.isEmpty()) {
            return;
        }
        Account account = accountList.get(selectedIndex);
        // Only accounts of type wx_acc_type get the WeChat re-authorisation path.
        final boolean wechat = "wx_acc_type".equals(account.getAccountType());
        showLoading();
        AccountApi.tokenLogin(activity, account.getUserId(), account.getToken(), new AutoLoginCallback(this,
                account.getUserId(), account.getToken(), account.getLoginName(), account.getAccountType()) {
            @Override
            public void onFailed(int errorCode, String errorMsg, Object info) {
                // Non-WeChat accounts, and WeChat accounts failing with 404, take the common
                // failure handling. Other WeChat failures open WechatReloginDialog instead.
                if (!wechat || errorCode == 404) {
                    super.onFailed(errorCode, errorMsg, info);
                    return;
                }
                ((PDSDKMainActivity) activity).dismissLoading();
                ((PDSDKMainActivity) activity).showOverlay(WechatReloginDialog.newInstance(args));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == accountText) {
            // Tapping the account text opens or closes the list.
            listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == loginButton) {
            tokenLogin();
        } else if (v == otherButton) {
            ((PDSDKMainActivity) activity).switchFragment("PDSDKLoginFragmentSpinner", args);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes accountList because the adapter shows that same list.
        selectedIndex = position;
        accountText.setText(accountList.get(position).getLoginName());
        refreshAccountView(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passes true, as GuestLoginFragment does; the later screens pass false.
        super.onCancel(dialog);
        ((PDSDKMainActivity) activity).back(true);
    }
}
