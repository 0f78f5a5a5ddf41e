/*
 * Each constant holds one fixed English dialog text, which get returns as is.
 */
package com.brimenia.droidactivator.resources;

/**
 * The texts of the droidactivator dialogs.
 */
public enum Strings {

	info_dialog_default_title("Information"),
	info_dialog_button_text("OK"),
	warning_dialog_default_title("Warning"),
	warning_dialog_button_text("OK");

	private final String text;

	Strings(String text) {
		this.text = text;
	}

	/**
	 * The dialogs read their titles and button labels through this.
	 */
	public String get() {
		return text;
	}
}
