package com.obvanix.pd.password;

import android.content.Context;

import com.android.volley.Response;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

final class BaseApi$10
  implements Response.Listener
{
  final RequestCallback callback;
  final Context context;
  
  BaseApi$10(RequestCallback paramRequestCallback, Context paramContext) {
    this.callback = paramRequestCallback;
    this.context = paramContext;
  }
  
  /**
   * Passes the parsed JSONObject on without checking any status field. Only a body that is not
   * valid JSON fails, with 404 and a network toast.
   */
  public void handleResponse(String paramString)
  {
      try
      {
          PDLog.d("Response:"+paramString);
          JSONObject localJSONObject = new JSONObject(paramString);
          this.callback.onSuccess(200, localJSONObject);
      }
      catch (Exception localException)
      {
          this.callback.onFailed(404, "请求失败请稍后再试", null);
          ToastUtil.show(this.context, this.context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")));
          PDLog.e(localException);
      }
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleResponse((String) paramObject);
  }
}
