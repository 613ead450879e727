/*
 * Shows a dialog offering to sign in again through WeChat or to switch to another account.
 * onAttach stores the host activity, then onCreateView binds three views, reads the arguments and
 * installs the listeners. A key listener swallows the back key, so the back image is the only way
 * to close the dialog. The WeChat button sends an authorization request through the static API
 * object on PDSDKMainActivity. Switching users hands the same arguments to the spinner login
 * fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.utils.LogUtils.PDLog;

public class WechatReloginDialog extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener{
    private Activity activity;
    private ImageView backButton;
    private Button switchUserButton;
    private LinearLayout wechatButton;
    private Bundle args;

    private boolean submitting = false;


    public static WechatReloginDialog newInstance(Bundle args) {
        WechatReloginDialog fragment = new WechatReloginDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResIdUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(ResIdUtil.getLayoutId("pd_sdk_dialog_user_wechat_relogin", this.activity), container, false);
        bindViews(convertView);
        initData();
        bindListeners();
        return convertView;
    }

    protected void bindViews(View convertView){
        backButton = (ImageView)convertView.findViewById(ResIdUtil.getViewId("pd_sdk_login_back"));
        switchUserButton = (Button)convertView.findViewById(ResIdUtil.getViewId("pd_switchuser_button"));
        wechatButton = (LinearLayout)convertView.findViewById(ResIdUtil.getViewId("pd_login_button_wx"));
    }

    protected void initData(){
        args = getArguments();
    }

    protected void bindListeners(){
        backButton.setOnClickListener(this);
        switchUserButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        // This runs from onCreateView, so getDialog() must already be non-null, as it is when the
        // fragment is shown as a dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes both the down and up events of the back key, so the
                // system back action never closes the dialog; other keys fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;//屏蔽back键
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activty) {
        super.onAttach(activty);
        this.activity = activty;

    }

    @Override
    public void onResume() {
        super.onResume();

        int width = getResources().getDimensionPixelSize(ResIdUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResIdUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }


    private void loginWithWechat() {
        try
        {
            // Without the WeChat app installed, the user gets a toast and no request is sent.
            if (PDSDKMainActivity.wxApi.isWXAppInstalled())
            {
                // The request asks for the user-info scope and carries a fixed state string;
                // nothing in this class handles the authorization reply.
                SendAuth.Req localReq = new SendAuth.Req();
                localReq.scope = "snsapi_userinfo";
                localReq.state = "wechat_pd_auth";
                PDSDKMainActivity.wxApi.sendReq(localReq);
            }
            else
            {
                PDLog.e("未安装微信！");
                Toast.makeText(this.activity, this.activity.getString(ResIdUtil.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception localException)
        {
            // Any exception, including one from a null static wxApi, is only logged and no message
            // is shown.
            PDLog.e(localException);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields, so clicks from any other view do
        // nothing.
        if(v==backButton) {
            dismissAllowingStateLoss();
        }
        // Requires the host to be PDSDKMainActivity; the unchanged arguments bundle goes to the
        // spinner login fragment.
        if (v==switchUserButton) {
            ((PDSDKMainActivity)activity).switchFragment("PDSDKLoginFragmentSpinner",args);
        }
        if (v==wechatButton) {
            loginWithWechat();//微信登录
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
}
