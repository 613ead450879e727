package com.obvanix.pd.UI.Base;

import android.app.DialogFragment;

/**
 * Base of the PD SDK's dialog screens.
 */
public class BaseDialogFragment extends DialogFragment {
}
