package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.Account;
import com.obvanix.pd.account.AccountDao;

import java.util.List;

public class AutoLoginDialog extends BaseDialogFragment { // SKELETON
    static Activity hostActivity(AutoLoginDialog owner) { return null; }
    static Bundle getBundle(AutoLoginDialog owner) { return null; }
    static AccountDao getAccountDao(AutoLoginDialog owner) { return null; }
    static List<Account> getAccountList(AutoLoginDialog owner) { return null; }
    static void setAccountList(AutoLoginDialog owner, List<Account> list) { }
    static int getSelectedIndex(AutoLoginDialog owner) { return 0; }
    static void setSelectedIndex(AutoLoginDialog owner, int index) { }
    static AccountListAdapter getAdapter(AutoLoginDialog owner) { return null; }
    static TextView getAccountText(AutoLoginDialog owner) { return null; }
    static void refreshAccountView(AutoLoginDialog owner) { }
    static void handleLoginResult(AutoLoginDialog owner, String data) { }
}
