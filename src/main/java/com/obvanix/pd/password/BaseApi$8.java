package com.obvanix.pd.password;

import com.android.volley.Response;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

final class BaseApi$8
  implements Response.Listener
{
  final RequestCallback callback;

  BaseApi$8(RequestCallback paramRequestCallback)
  {
    this.callback = paramRequestCallback;
  }

  /**
   * Success requires success == 1; the data array is re-serialised to a string. Other values
   * report onFailed with status 200, and parse errors report 404. An exception thrown from
   * onSuccess is only logged, so no onFailed follows a success.
   */
  public void handleResponse(String paramString)
  {
    boolean parsed = false;
    try
    {
      PDLog.d("Response:"+paramString);
      JSONObject localJSONObject = new JSONObject(paramString);
      if (localJSONObject.getInt("success") == 1) {
        String str = localJSONObject.getJSONArray("data").toString();
        parsed = true;
        this.callback.onSuccess(200, str);
      }
      else
      {
        this.callback.onFailed(200, "请求解析失败", null);
      }
    }
    catch (Exception localException)
    {
      if (!parsed) {
        this.callback.onFailed(404, "请求失败请稍后再试", null);
      }
      PDLog.e(localException);
    }
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleResponse((String) paramObject);
  }
}
