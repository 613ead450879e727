/*
 * An immutable record of one saved login: the fields are set once and only read through getters.
 */
package com.obvanix.pd.account;

/**
 * A saved login: what auto-login needs to log the account in again.
 */
public class Account {
    private final String loginName;
    private final String token;
    private final String userId;
    private final String accountType;

    /**
     * Package-private, so only the account package builds these, as in AccountDao's query.
     */
    Account(String loginName, String token, String userId, String accountType) {
        this.loginName = loginName;
        this.token = token;
        this.userId = userId;
        this.accountType = accountType;
    }

    public String getLoginName() { return loginName; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getAccountType() { return accountType; }
}
