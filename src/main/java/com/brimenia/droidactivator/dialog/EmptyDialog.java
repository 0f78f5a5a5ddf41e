/*
 * Plain AlertDialog with the soft keyboard kept hidden and its title, icon and positive button
 * cleared, so callers fill in the content.
 */
package com.brimenia.droidactivator.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager.LayoutParams;

public class EmptyDialog extends AlertDialog{
	
	//CONSTRUCTOR
	public EmptyDialog(Context context) {
		super(context);
		
		init();
		
	}

	//INIT
	private void init() {
				
		//SET UP DIALOG
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle(null);
		setIcon(null);
		// The positive button is given a null label and no listener.
		setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) null, (DialogInterface.OnClickListener) null);
		
	}

}
