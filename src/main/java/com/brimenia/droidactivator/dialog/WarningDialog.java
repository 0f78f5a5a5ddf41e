package com.brimenia.droidactivator.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.brimenia.droidactivator.resources.Strings;

/**
 * Shows a warning message; getError is not overridden, so its button just closes it.
 */
public class WarningDialog extends AlgosAlertDialog{
	
	//CONSTRUCTOR
	public WarningDialog(Context context, String message) {
		super(context);
		
		setTitle(Strings.warning_dialog_default_title.get());
		setMessage(message);
		// A null listener leaves the button with only AlertDialog's own dismiss on click.
		setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) Strings.warning_dialog_button_text.get(), (DialogInterface.OnClickListener) null);
		
	}

}
