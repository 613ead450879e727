package com.obvanix.pd.account;

import static org.junit.Assert.assertEquals;

import com.obvanix.pd.common.UserInfoStore;
import com.torbenix.ejoysdk.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private static String names(List<Account> list) {
        StringBuilder sb = new StringBuilder();
        for (Account a : list) sb.append(a.getLoginName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void savedAccountsComeBackNewestFirst() {
        GameTestSupport.launch();
        AccountManager m = AccountManager.getInstance();
        m.saveAccount("alice", "t1", "100001", "ACCOUNT", "pd");
        m.saveAccount("bob", "t2", "100002", "GUEST", "pd");
        m.saveAccount("wechat_cat", "t3", "100003", "ACCOUNT", "wx_acc_type");
        m.saveAccount("alice", "t4", "100001", "ACCOUNT", "pd");
        AccountDao dao = m.getAccountDao();
        assertEquals("alice wechat_cat bob", names(dao.getRecentAccounts(5)));
        assertEquals("alice wechat_cat", names(dao.getRecentAccounts(2)));
        Account alice = dao.getRecentAccounts(1).get(0);
        assertEquals("t4 100001 ACCOUNT pd", alice.getToken() + " " + alice.getUserId() + " " + alice.getType() + " " + alice.getAccountType());
        assertEquals("t4", UserInfoStore.getUserInfo("token"));
        assertEquals("alice", UserInfoStore.getUserInfo("account"));

        dao.delete(alice);
        assertEquals("wechat_cat bob", names(dao.getRecentAccounts(5)));
    }
}
