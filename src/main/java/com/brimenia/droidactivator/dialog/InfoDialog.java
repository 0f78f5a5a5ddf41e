/*
 * Information dialog on the validating base that sets a default title, icon and button label from
 * resources, then the message. getError is not overridden, so pressing the button always dismisses
 * the dialog and runs the optional runnable.
 */
package com.brimenia.droidactivator.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brimenia.droidactivator.resources.InfoIcon;
import com.brimenia.droidactivator.resources.Strings;

public class InfoDialog extends AlgosAlertDialog{
	
	//CONSTRUCTOR
	public InfoDialog(Context context, String message, Runnable confirmRunnable) {
		super(context, confirmRunnable);
		
		// This calls this class's own private init, not the base one, which already hid the soft
		// keyboard.
		init();
		
		setMessage(message);
		
	}
	public InfoDialog(Context context, String message) {
		this(context, message, null);
	}
	public InfoDialog(Context context, Runnable confirmRunnable) {
		// A null message is passed to setMessage as it is.
		this(context, null, confirmRunnable);
	}
	public InfoDialog(Context context) {
		this(context, null, null);
	}
	
	//INIT
	private void init() {
				
		//SET UP DIALOG
		setTitle(Strings.info_dialog_default_title.get());
		setIcon(InfoIcon.getDrawable());
		setButtonText(Strings.info_dialog_button_text.get());
		
	}
	
	//EVENTS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	public void show() {

		super.show();
		
	}
	
	//SETTERS
	public void setButtonText(String text) {
		setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) text, (DialogInterface.OnClickListener) null);
	}

}
