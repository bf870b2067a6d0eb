/*
 * Runs a subclass's doInBackgroundCustom work on the AsyncTask background thread, optionally
 * behind a modal indeterminate ProgressDialog, and then reports to at most one of two listeners.
 * Any exception from the custom work, or a call to a notifyErrorOcurred overload, sets the
 * errorOcurred flag. onPostExecute reads that flag after closing the dialog: when it is set, the
 * error listener gets errorMsg, and otherwise the success listener gets the result. setShowDialog
 * and setDialogMessage must be called before execute, because onPreExecute reads them.
 */
package com.elrivik.whatsapp.moreapps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import stickers.whatsapp.emoji.images.R;

public abstract class BaseCustomLoaderTask <Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

	private final String TAG = "k.tutorials.lib.utils.CustomLoaderTask";

	protected Context context;

	protected ProgressDialog progressDialog;

	private boolean showDialog;

	protected OnLoaderErrorListener onLoaderErrorListener;

	protected OnOperationPerformedListener<Result> onOperationPerformedListener;

	private String errorMsg;

	private String dialogMessage;
	
	/**
	 * Used to control exceptions thrown from the task
	 */
	private boolean errorOcurred;

	public interface OnLoaderErrorListener{
		void onLoaderError(String error);
	}

	public interface OnOperationPerformedListener<Result>{
		void onOperationPerformed(Result result);
	}
	
	public BaseCustomLoaderTask(Context context) {
		super();
		this.context = context;
		// Both messages start as generic string resources; setDialogMessage, setErrorMsg and the
		// notifyErrorOcurred overloads replace them with other resource strings.
		this.dialogMessage = this.context.getString(R.string.ktl_async_generic_loading);
		this.errorMsg = this.context.getString(R.string.ktl_error_generic_loading);
		this.showDialog = true;
	}

	public void setOnLoaderErrorListener(
			OnLoaderErrorListener onLoaderErrorListener) {
		this.onLoaderErrorListener = onLoaderErrorListener;
	}

	public void setOnOperationPerformedListener(
			OnOperationPerformedListener<Result> onOperationPerformedListener) {
		this.onOperationPerformedListener = onOperationPerformedListener;
	}

	/**
	 * Subclasses do the real work here, off the UI thread; throwing is how they signal failure,
	 * which doInBackground turns into the error flag and a null result.
	 */
	protected abstract Result doInBackgroundCustom(Params... params) throws Exception ;
	
	@Override
	protected void onPreExecute() {
		if(!isCancelled() && showDialog){
			// The fourth argument makes the dialog indeterminate; it is dismissed in onPostExecute
			// or onCancelled.
			progressDialog = ProgressDialog.show(context, null, dialogMessage, true);
		}
	}

	@Override
	protected void onCancelled() {
		// When the task is cancelled, AsyncTask calls this instead of onPostExecute, so no
		// listener fires and only the dialog is closed.
		cancelProgressDialog();
	}

	@Override
	protected Result doInBackground(Params... params) {

		Result toReturn = null;
		try {
			toReturn = doInBackgroundCustom(params);
		} catch (Exception e) {
			// Only the flag is set here, so the error listener receives whatever errorMsg already
			// holds: the generic text unless a setter or subclass changed it.
			notifyErrorOcurred();
			Log.e(TAG, e.toString());
		}

		return toReturn;
	}

	@Override
	protected void onPostExecute(Result result) {
		cancelProgressDialog();
		// The error path wins even if the custom work returned a value after calling
		// notifyErrorOcurred itself.
		if(errorOcurred){
			if(onLoaderErrorListener != null){
				onLoaderErrorListener.onLoaderError(errorMsg);
			}
		}else{
			if(onOperationPerformedListener != null){
				onOperationPerformedListener.onOperationPerformed(result);
			}
		}		

	}

	private void cancelProgressDialog(){
		if(progressDialog != null){
			try{
				// Any exception from dismiss is ignored, so the listener calls below still run.
				progressDialog.dismiss();
			}catch (Exception e) {
				
			}
		}
	}

	/**
	 * For subclasses that catch their own exceptions: optionally logs under the given tag, then
	 * sets the flag and the error text from a string resource.
	 */
	protected void notifyErrorOcurred(int errorMsgRes,Exception e, boolean log, String logTag){
		if(log){
			Log.e(logTag, e.toString());
		}
		
		errorOcurred = true;
		errorMsg = context.getString(errorMsgRes);
	}
	
	protected void notifyErrorOcurred(int errorMsgRes){
		errorOcurred = true;
		errorMsg = context.getString(errorMsgRes);
	}

	protected void notifyErrorOcurred(){
		errorOcurred = true;
	}
	
	public void setDialogMessage(int dialogMessage) {
		this.dialogMessage = context.getString(dialogMessage);
	}

	public void setErrorMsg(Integer errorMsgRes) {
		this.errorMsg = context.getString(errorMsgRes);
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
