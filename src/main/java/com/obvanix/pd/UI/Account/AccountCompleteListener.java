/*
 * One-method callback interface run when an account flow step finishes.
 */
package com.obvanix.pd.UI.Account;

public abstract interface AccountCompleteListener {
	public abstract void onComplete();
}
