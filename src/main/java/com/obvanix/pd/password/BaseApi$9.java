package com.obvanix.pd.password;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Logs the error and reports 404 with its text. It shows no toast.
 */
final class BaseApi$9
  implements Response.ErrorListener
{
  final RequestCallback callback;

  BaseApi$9(RequestCallback paramRequestCallback)
  {
    this.callback = paramRequestCallback;
  }

  public void onErrorResponse(VolleyError paramVolleyError)
  {
    PDLog.e(paramVolleyError);
    this.callback.onFailed(404, paramVolleyError.toString(), null);
  }
}
