package com.obvanix.pd.password;

import android.content.Context;

import com.android.volley.Response;
import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

final class BaseApi$4
  implements Response.Listener
{
  final RequestCallback callback;
  final Context context;
  
  BaseApi$4(RequestCallback paramRequestCallback, Context paramContext) {
    this.callback = paramRequestCallback;
    this.context = paramContext;
  }
  
  /**
   * The body must hold an integer status, an integer info and a data object; a missing key throws
   * and ends in the -2 branch. Only info == 1 counts as success.
   */
  public void handleResponse(String paramString)
  {
	try
    {
	  PDLog.d("Response:"+paramString);
      JSONObject localJSONObject = new JSONObject(paramString);
      ApiResult localApiResult = new ApiResult();
      localApiResult.setStatus(localJSONObject.getInt("status"));
      localApiResult.setInfo(localJSONObject.getInt("info"));
      localApiResult.setData(localJSONObject.getJSONObject("data"));
      if (localApiResult.getInfo() == 1)
      {
        this.callback.onSuccess(200, localApiResult);
      }
      else
      {
        // The message is looked up from status. It is both shown and passed to onFailed, with data
        // as the result.
        ToastUtil.show(this.context, (String)this.context.getText(ValidateUtils.getErrorMessageId(localApiResult.getStatus())));
        this.callback.onFailed(localApiResult.getStatus(),(String)this.context.getText(ValidateUtils.getErrorMessageId(localApiResult.getStatus())),localApiResult.getData());
        PDLog.e(Integer.valueOf(localApiResult.getStatus()));
      }
    }
    catch (Exception localException)
    {
      // -2 marks a parse failure, distinct from the 404 used for transport errors.
      this.callback.onFailed(-2, "解析Json异常", null);
      ToastUtil.show(this.context, this.context.getString(ResIdUtil.getStringId("pd_sdk_getjson_error")));
      PDLog.e(localException);
    }
  }

  @Override
  public void onResponse(Object paramObject)
  {
    handleResponse((String) paramObject);
  }
}
