package com.obvanix.pd.account;

public class Account { // SKELETON
    public String getLoginName() { return ""; }
    public String getToken() { return ""; }
    public String getUserId() { return ""; }
    public String getType() { return ""; }
    public String getAccountType() { return ""; }
}
