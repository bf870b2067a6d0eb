/*
 * Declares a single no-argument callback, onCancelDialog, for dialog listeners.
 */
package com.elrivik.whatsapp.events;

public interface OnCancelDialogListener {
	public void onCancelDialog();
}
