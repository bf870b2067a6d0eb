/*
 * Declares a single no-argument callback, onAcceptDialog, for dialog listeners.
 */
package com.elrivik.whatsapp.events;

public interface OnAcceptDialogListener {
	public void onAcceptDialog();
}
