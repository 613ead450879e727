/*
 * Stand-in for the PD server's user-center requests: change password, the generic post (answers
 * the token's account as raw text) and the QR login confirm (a scanned uuid confirmed for the
 * logged-in account of the token).
 */
package pdserver;

import org.json.JSONObject;

class UserCenterEndpoints {
    static void register(PdServer s) {
        s.handle("user/changepwd", f -> {
            JSONObject a = s.byToken(f);
            if (a == null || !a.optString("userid").equals(f.get("userid"))) return PdServer.fail(10112401, null);
            if (!a.optString("password").equals(f.get("oldpwd"))) return PdServer.fail(10112102, null);
            a.put("password", f.get("newpwd"));
            return PdServer.ok(null);
        });
        s.handle("user/post", f -> {
            JSONObject a = s.byToken(f);
            if (a == null) return PdServer.fail(10112401, null);
            JSONObject copy = new JSONObject(a.toString());
            copy.remove("password");
            return copy.toString();
        });
        s.handle("user/qrconfirm", f -> {
            JSONObject a = s.byToken(f);
            if (a == null) return PdServer.fail(10112401, null);
            return PdServer.ok(new JSONObject().put("uuid", f.getOrDefault("uuid", "")).put("userid", a.get("userid"))
                    .put("customParam", f.getOrDefault("customParam", "")));
        });
    }
}
