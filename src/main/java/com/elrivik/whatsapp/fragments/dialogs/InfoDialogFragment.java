/*
 * Builds an alert dialog whose positive button hands control to a listener set beforehand through
 * the setter. The negative button has no handler, so it only dismisses the dialog.
 */
package com.elrivik.whatsapp.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elrivik.whatsapp.events.OnAcceptDialogListener;

import stickers.whatsapp.emoji.images.R;

/**
 * Tells that new images are available and asks whether to download them. Accept calls the
 * listener; cancel only closes the dialog.
 */
public class InfoDialogFragment extends DialogFragment {

	/**
	 * May be null; it must be set before the user taps the button for the tap to do anything.
	 */
	private OnAcceptDialogListener onAcceptDialogListener;

	public void setOnAcceptDialogListener(OnAcceptDialogListener onAcceptDialogListener) {
		this.onAcceptDialogListener = onAcceptDialogListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.txt_update_title)
				.setMessage(R.string.txt_update_message)
				.setPositiveButton(R.string.btn_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Without a listener, accepting just closes the dialog like cancel.
						if (onAcceptDialogListener != null)
							onAcceptDialogListener.onAcceptDialog();
					}
				})
				.setNegativeButton(R.string.btn_not_now, null)
				.create();
	}
}
