package com.torbenix.ejoysdk;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEBVIEW_*: one WebView laid over the game showing params' "url". Its events reach Lua as
 * WEBVIEW_EVENT with the event code in the cbid slot: page loaded {"url"}, closed {}.
 */
public class EjoyWebView {
    private static final int EVENT_PAGE_LOADED = 0;
    private static final int EVENT_CLOSED = 1;

    private static WebView webView;

    public static JSONObject isOpened(JSONObject params, byte[] chunk) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("opened", webView != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** An open WebView is reused and shows the new url. */
    public static void open(JSONObject params, byte[] chunk) {
        if (webView == null) {
            webView = new WebView(EjoySDK.getInstance().getCtx());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    JSONObject event = new JSONObject();
                    try {
                        event.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LuaCall.sendWebViewEvent(EVENT_PAGE_LOADED, event, null);
                }
            });
            EjoySDK.getInstance().getCtx().addContentView(webView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(params.optString("url"));
    }

    /** Does nothing when no WebView is open. */
    public static void close(JSONObject params, byte[] chunk) {
        if (webView == null) {
            return;
        }
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
        LuaCall.sendWebViewEvent(EVENT_CLOSED, new JSONObject(), null);
    }
}
