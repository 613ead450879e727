/*
 * Stand-in for the PD server's platform endpoints: pay orders, the product list, the game's ext
 * data and game events. The stand-in has no billing, so every order is refused with a message.
 */
package pdserver;

import com.obvanix.pd.config.AppConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PlatformEndpoints {
    /** The products on sale: id, name, price. */
    private static final String[][] PRODUCTS = {
            {"pd.gem.60", "60 gems", "0.99"}, {"pd.gem.300", "300 gems", "4.99"}, {"pd.month.card", "Month card", "4.99"}};

    static void register(PdServer server) {
        server.handle(AppConfig.PAY_ORDER, form -> PdServer.fail(402, new JSONObject()
                .put("customparams", form.get("customparams"))
                .put("message", "order for " + form.get("goods_id") + " refused: payment is not available")));
        server.handle(AppConfig.PRODUCT_LIST, form -> {
            JSONArray list = new JSONArray();
            for (String[] p : PRODUCTS) {
                list.put(new JSONObject().put("product_id", p[0]).put("name", p[1]).put("price", p[2]));
            }
            return new JSONObject().put("success", 1).put("data", list).toString();
        });
        server.handle(AppConfig.EXT_DATA, form -> required(form, "data_type")
                ? PdServer.ok(new JSONObject().put("data_type", form.get("data_type")))
                : PdServer.fail(400, new JSONObject().put("message", "data_type missing")));
        server.handle(AppConfig.GAME_EVENT, form -> required(form, "event_id")
                ? PdServer.ok(null)
                : PdServer.fail(400, new JSONObject().put("message", "event_id missing")));
    }

    private static boolean required(Map<String, String> form, String key) {
        return form.get(key) != null && !form.get(key).isEmpty();
    }
}
