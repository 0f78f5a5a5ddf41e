/*
 * AlertDialog base whose positive button checks input before closing: show puts a click listener
 * on that button, which calls getError, and only an empty result dismisses the dialog and runs the
 * stored confirm runnable, while any other text is shown in a WarningDialog. Subclasses override
 * getError to add checks and may set a fixed width before show.
 */
package com.brimenia.droidactivator.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

public class AlgosAlertDialog extends AlertDialog{
	
	//RUNNABLE
	private Runnable confirmRunnable;
	
	//WIDTHS
	private int width = 0;
	
	//CONSTRUCTORS
	public AlgosAlertDialog(Context context, Runnable confirmRunnable) {
		super(context);
		
		setConfirmRunnable(confirmRunnable);
		
		init();
	}
	protected AlgosAlertDialog(Context context) {
		this(context, null);
	}
	
	//INIT
	private void init() {
		
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	//EVENTS
	public void show() {
		
		super.show();
		
		//CONFIRM BUTTON
		Button confirmButton = getButton(DialogInterface.BUTTON_POSITIVE);
		// The button exists only after super.show builds the dialog, and replacing its listener
		// skips the default dismiss-on-click, so getError decides.
		if (confirmButton != null)
			confirmButton.setOnClickListener(new ConfirmButtonListener());
		
		//WIDTH
		if (width != 0)
			getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		
	}
	protected void confirmPressed() {
		
		//VALIDATION
		String error = getError();
		if (error.equals("")) {
			
			dismiss();
			
			//CONFIRM RUNNABLE
			Runnable confirmRunnable = getConfirmRunnable();
			if (confirmRunnable != null)
				confirmRunnable.run();
			
		}
		else 
			new WarningDialog(getContext(), error).show();
		
	}
	private class ConfirmButtonListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			confirmPressed();
		}
	}
	
	//GETTERS	
	protected Runnable getConfirmRunnable() {
		return confirmRunnable;
	}
	protected int getWidth() {
		
		return width;
	}
	
	//SETTERS
	protected void setConfirmRunnable(Runnable confirmRunnable) {
		this.confirmRunnable = confirmRunnable;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
	//OTHERS
	protected String getError() {
		return "";
	}

}
