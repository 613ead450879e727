/*
 * Shows a web page in a dialog and reports its outcome through PlatformCallbackHandle. show puts
 * the page settings and the three codes in the arguments. PageClient reports the shown code with
 * the URL on the first finished load. On an error it sets failed, reports the failed code with the
 * description and dismisses. onDismiss reports the closed code only when failed is unset, and
 * report skips any code that is 0.
 */
package com.obvanix.pd.UI.Web;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;

/**
 * The PD web page dialog. It reports the codes it was given: shown when the page first loads,
 * failed when it can't load (the dialog then closes), closed when the player closes it; 0 reports
 * nothing.
 */
public class WebDialog extends BaseDialogFragment implements View.OnClickListener {
    private Activity activity;
    private boolean shown;
    private boolean failed;

    public static void show(Activity activity, String url, String title, boolean fullscreen, boolean showTitle,
                            int shownCode, int failedCode, int closedCode) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("fullscreen", fullscreen);
        args.putBoolean("show_title", showTitle);
        // The index order is what report uses: 0 shown, 1 failed, 2 closed.
        args.putIntArray("codes", new int[]{shownCode, failedCode, closedCode});
        WebDialog dialog = new WebDialog();
        dialog.setArguments(args);
        dialog.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        dialog.show(activity.getFragmentManager(), "pd_web");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_dialog_web", activity), container, false);
        view.findViewById(ResIdUtil.getViewId("pd_sdk_web_title_bar"))
                .setVisibility(getArguments().getBoolean("show_title") ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(ResIdUtil.getViewId("pd_sdk_web_title"))).setText(getArguments().getString("title"));
        view.findViewById(ResIdUtil.getViewId("pd_sdk_web_close")).setOnClickListener(this);
        WebView web = (WebView) view.findViewById(ResIdUtil.getViewId("pd_sdk_web_view"));
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new PageClient());
        web.loadUrl(getArguments().getString("url"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume, once the dialog window exists: full screen, or the two dimension
        // resources.
        if (getArguments().getBoolean("fullscreen")) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(ResIdUtil.getDimenId("pd_sdk_web_dialog_w")),
                    getResources().getDimensionPixelSize(ResIdUtil.getDimenId("pd_sdk_web_dialog_h")));
        }
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With codes {10, 11, 12}, a load error reports only 11, and a normal load then close
        // reports 10, then 12.
        if (!failed) {
            report(2, null);
        }
    }

    private void report(int which, String message) {
        // which is the index into the codes array built by show.
        int code = getArguments().getIntArray("codes")[which];
        if (code != 0) {
            PlatformCallbackHandle.callBackResult(code, message);
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // shown keeps this to one report across later page loads, and failed blocks it after
            // an error.
            if (!shown && !failed) {
                shown = true;
                report(0, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Set before the dismiss, so onDismiss skips the closed code.
            failed = true;
            report(1, description);
            dismissAllowingStateLoss();
        }
    }
}
