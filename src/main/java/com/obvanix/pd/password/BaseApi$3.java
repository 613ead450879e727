package com.obvanix.pd.password;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Reports 404 with the error text. It neither logs nor shows a toast.
 */
final class BaseApi$3
  implements Response.ErrorListener
{
  final RequestCallback callback;
  
  BaseApi$3(RequestCallback paramRequestCallback) {
    this.callback = paramRequestCallback;
  }
  
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    this.callback.onFailed(404, paramVolleyError.toString(), null);
  }
}
