package com.obvanix.pd.password;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Transport error handler: logs the error, reports 404 with the error text and shows a connection
 * toast. Every Volley error maps to 404.
 */
final class BaseApi$2
  implements Response.ErrorListener
{
  final RequestCallback callback;
  final Context context;
  
  BaseApi$2(RequestCallback paramRequestCallback, Context paramContext) {
    this.callback = paramRequestCallback;
    this.context = paramContext;
  }
  
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    PDLog.e(paramVolleyError);
    this.callback.onFailed(404, paramVolleyError.toString(), null);
    ToastUtil.show(this.context, this.context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")));
  }
}
