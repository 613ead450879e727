package com.obvanix.pd.UI.Account;

import com.obvanix.pd.account.Account;

import java.util.List;

public class AccountListAdapter { // SKELETON
    public void setData(List<Account> accounts) { }
}
