/*
 * Stand-in for the PD server's account endpoints (see PdServer): login, guest, WeChat, token
 * login, phone register, activation, certification, password retrieval.
 */
package pdserver;

import com.obvanix.pd.common.Encryptor;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's SMS sender is the public map codes (last code
 * by phone or account); valid activation codes are in activationCodes. A WeChat code "C" belongs
 * to the WeChat user with open_id "wxopen_C".
 */
public class AccountEndpoints {
    /** The last SMS code sent, by the phone or account it was asked for. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Unused activation codes (each works once). */
    public static final Set<String> activationCodes = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    static void register(PdServer s) {
        codes.clear();
        activationCodes.clear();
        s.handle("user/login", f -> {
            JSONObject a = find(s, f.get("account"));
            if (a == null) return PdServer.fail(10112101, null);
            if (!a.optString("password").equals(f.get("password"))) return PdServer.fail(10112102, null);
            if (!a.optBoolean("activated")) return PdServer.fail(10112110, new JSONObject().put("accountid", a.get("userid")));
            return PdServer.ok(loginData(s, a, true));
        });
        s.handle("user/guest", f -> {
            String device = f.getOrDefault("device", "");
            if (device.isEmpty()) return PdServer.fail(10111107, null);
            JSONObject a = findBy(s, "device", device);
            if (a == null) {
                a = newAccount(s, null, "", "");
                a.put("login_name", "guest" + a.get("userid")).put("nickname", "guest" + a.get("userid"))
                        .put("account_type", "GUEST").put("device", device);
                s.accounts.put(a.getString("login_name"), a);
            }
            return PdServer.ok(loginData(s, a, true));
        });
        s.handle("user/wxlogin", f -> {
            String openId = "wxopen_" + f.get("code");
            JSONObject a = findBy(s, "open_id", openId);
            if (a == null) return PdServer.fail(10112608, new JSONObject().put("open_id", openId));
            if (!a.optBoolean("certified")) {
                return PdServer.fail(10112609, new JSONObject().put("open_id", openId).put("certification_flag", "1"));
            }
            JSONObject d = loginData(s, a, true);
            return PdServer.ok(new JSONObject().put("token", d.get("token")).put("userid", d.get("userid")).put("open_id", openId));
        });
        s.handle("user/wxnickname", f -> {
            JSONObject a = s.byToken(f);
            if (a == null || !a.optString("open_id").equals(f.get("open_id"))) {
                return new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid").toString();
            }
            return new JSONObject().put("nickname", a.optString("nickname")).toString();
        });
        s.handle("user/tokenlogin", f -> {
            JSONObject a = s.byToken(f);
            if (a == null || !a.optString("userid").equals(f.get("userid"))) return PdServer.fail(10112401, null);
            if (!a.optBoolean("activated")) return PdServer.fail(10112409, new JSONObject().put("accountid", a.get("userid")));
            if (!a.optBoolean("certified")) return PdServer.fail(10112410, new JSONObject().put("certification_flag", "1"));
            return PdServer.ok(loginData(s, a, false));
        });
        s.handle("user/phonecode", f -> {
            String phone = f.getOrDefault("phone", "");
            if (!phone.matches("1[3-9][0-9]{9}")) return PdServer.fail(10112303, null);
            codes.put(phone, newCode());
            return PdServer.ok(null);
        });
        s.handle("user/register", f -> {
            String phone = f.getOrDefault("phone", "");
            if (!f.getOrDefault("code", "").equals(codes.get(phone))) return PdServer.fail(10112301, null);
            if (find(s, phone) != null) return PdServer.fail(10112302, null);
            codes.remove(phone);
            JSONObject a = newAccount(s, phone, f.get("password"), phone).put("certified", false);
            return PdServer.ok(new JSONObject().put("userid", a.get("userid")).put("login_name", phone));
        });
        s.handle("user/activate", f -> {
            JSONObject a = findBy(s, "userid", f.getOrDefault("accountid", ""));
            if (a == null) return PdServer.fail(10112101, null);
            if (!activationCodes.remove(f.getOrDefault("activation_code", ""))) return PdServer.fail(10112701, null);
            a.put("activated", true);
            return PdServer.ok(null);
        });
        s.handle("user/certify", f -> {
            String openId = f.getOrDefault("open_id", "");
            JSONObject a = openId.isEmpty() ? s.byToken(f) : findBy(s, "open_id", openId);
            if (a == null || openId.isEmpty() && !a.optString("userid").equals(f.get("userid"))) return PdServer.fail(10112401, null);
            if (f.getOrDefault("real_name", "").trim().isEmpty() || !f.getOrDefault("id_number", "").matches("[0-9]{17}[0-9Xx]")) {
                return PdServer.fail(10112801, null);
            }
            a.put("certified", true);
            return PdServer.ok(loginData(s, a, false));
        });
        s.handle("user/retrievecode", f -> {
            JSONObject a = find(s, f.getOrDefault("account", ""));
            if (a == null) return PdServer.fail(10112101, null);
            if (a.optString("phone").isEmpty()) return PdServer.fail(10112304, null);
            codes.put(f.get("account"), newCode());
            return PdServer.ok(null);
        });
        s.handle("user/retrievepwd", f -> {
            String account = f.getOrDefault("account", "");
            JSONObject a = find(s, account);
            if (a == null) return PdServer.fail(10112101, null);
            if (!f.getOrDefault("code", "").equals(codes.get(account))) return PdServer.fail(10112301, null);
            codes.remove(account);
            a.put("password", f.get("password"));
            return PdServer.ok(null);
        });
    }

    /** For tests: an activated, certified account with the given password (plain text) and phone (or ""). */
    public static JSONObject addAccount(PdServer s, String loginName, String password, String phone) throws Exception {
        return newAccount(s, loginName, Encryptor.encrypt(password), phone);
    }

    private static JSONObject newAccount(PdServer s, String loginName, String passwordDigest, String phone) throws Exception {
        JSONObject a = new JSONObject().put("login_name", loginName).put("password", passwordDigest)
                .put("userid", String.valueOf(100001 + s.accounts.size())).put("token", "").put("phone", phone)
                .put("nickname", loginName).put("account_type", "ACCOUNT").put("activated", true)
                .put("certified", true).put("open_id", "");
        if (loginName != null) s.accounts.put(loginName, a);
        return a;
    }

    /** By login name, else by phone. */
    private static JSONObject find(PdServer s, String name) {
        JSONObject a = s.accounts.get(name == null ? "" : name);
        return a != null ? a : findBy(s, "phone", name);
    }

    private static JSONObject findBy(PdServer s, String field, String value) {
        for (JSONObject a : s.accounts.values()) {
            if (value != null && !value.isEmpty() && value.equals(a.optString(field))) return a;
        }
        return null;
    }

    /** The login reply's data; a new session token replaces the account's old one when asked. */
    private static JSONObject loginData(PdServer s, JSONObject a, boolean newToken) throws Exception {
        if (newToken) {
            s.tokens.remove(a.optString("token"));
            a.put("token", UUID.randomUUID().toString().replace("-", ""));
            s.tokens.put(a.getString("token"), a.getString("login_name"));
        }
        return new JSONObject().put("userid", a.get("userid")).put("token", a.get("token"))
                .put("login_name", a.get("login_name")).put("nickname", a.optString("nickname"))
                .put("account_type", a.get("account_type"));
    }

    private static String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }
}
