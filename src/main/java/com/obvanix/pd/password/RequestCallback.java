/*
 * Receives a request's start, its typed success data, or its failure status and message.
 */
package com.obvanix.pd.password;

public abstract interface RequestCallback<T>
{
  public abstract void onStart();

  public abstract void onSuccess(int statusCode, T data);

  public abstract void onFailed(int statusCode, String failMsg, Object result);
}
