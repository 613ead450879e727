package com.obvanix.pd.account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao { // SKELETON
    public List<Account> getRecentAccounts(int count) { return new ArrayList<>(); }
    public void delete(Account account) { }
}
