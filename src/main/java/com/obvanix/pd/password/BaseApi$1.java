package com.obvanix.pd.password;

import com.android.volley.Response;

/**
 * Success listener that ignores the response body and always reports status 200 with null data.
 */
final class BaseApi$1
  implements Response.Listener
{
  final RequestCallback callback;
  
  BaseApi$1(RequestCallback paramRequestCallback) {
    this.callback = paramRequestCallback;
  }
  
  public void handleResponse(String paramString)
  {
    this.callback.onSuccess(200, null);
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleResponse((String) paramObject);
  }
}
