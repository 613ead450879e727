package com.obvanix.pd.password;

import com.android.volley.Response;

/**
 * Passes the raw body string through as data with status 200. It does no parsing, so it never
 * fails.
 */
final class BaseApi$6
  implements Response.Listener
{
  final RequestCallback callback;
  
  BaseApi$6(RequestCallback paramRequestCallback) {
    this.callback = paramRequestCallback;
  }
  
  public void handleResponse(String paramString)
  {
      this.callback.onSuccess(200, paramString);
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleResponse((String) paramObject);
  }
}
