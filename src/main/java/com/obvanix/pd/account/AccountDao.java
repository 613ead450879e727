package com.obvanix.pd.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved logins in SQLite, one row per login name; saving again moves a row to the front.
 */
public class AccountDao extends SQLiteOpenHelper {
    private static final String TABLE = "accounts";

    AccountDao(Context context) {
        super(context, "pd_accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, login_name TEXT UNIQUE,"
                + " token TEXT, userid TEXT, type TEXT, account_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts or replaces the row of loginName; the new row gets the highest id. */
    void save(String loginName, String token, String userId, String type, String accountType) {
        ContentValues values = new ContentValues();
        values.put("login_name", loginName);
        values.put("token", token);
        values.put("userid", userId);
        values.put("type", type);
        values.put("account_type", accountType);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** At most count saved logins, the latest first. */
    public List<Account> getRecentAccounts(int count) {
        List<Account> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"login_name", "token", "userid", "account_type"},
                null, null, null, null, "id DESC", String.valueOf(count))) {
            while (c.moveToNext()) {
                list.add(new Account(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return list;
    }

    public void delete(Account account) {
        getWritableDatabase().delete(TABLE, "login_name = ?", new String[]{account.getLoginName()});
    }
}
