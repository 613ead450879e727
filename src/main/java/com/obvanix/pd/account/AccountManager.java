package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.common.UserInfoStore;

/**
 * Keeps the logins of this device: the saved-account table and the current user's info.
 */
public class AccountManager {
    private static AccountManager instance;
    private AccountDao accountDao;

    public static AccountManager getInstance() { if (instance == null) instance = new AccountManager(); return instance; }

    /** Opens the saved-account table; called when the PD SDK starts. */
    public void init(Context context) {
        accountDao = new AccountDao(context.getApplicationContext());
    }

    public AccountDao getAccountDao() { return accountDao; }

    /** Saves (or refreshes) the login as the latest one and stores it as the current user. */
    public void saveAccount(String loginName, String token, String userId, String type, String accountType) {
        accountDao.save(loginName, token, userId, type, accountType);
        UserInfoStore.saveUserInfo(token, userId, loginName, loginName);
    }
}
