package com.obvanix.pd.account;

public class AccountManager { // SKELETON
    private static AccountManager instance;
    public static AccountManager getInstance() { if (instance == null) instance = new AccountManager(); return instance; }
    public AccountDao getAccountDao() { return new AccountDao(); }
    public void saveAccount(String loginName, String token, String userId, String type, String accountType) { }
}
