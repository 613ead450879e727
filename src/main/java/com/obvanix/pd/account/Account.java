package com.obvanix.pd.account;

public class Account { // SKELETON
    public String getLoginName() { return ""; }
}
