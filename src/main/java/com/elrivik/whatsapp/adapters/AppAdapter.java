/*
 * Binds RunningAppInfo rows to a list layout: name plus version, package name, icon and a lock
 * checkbox, with checkbox taps reported to an OnAppLockChangeListener. An icon the item does not
 * yet hold is loaded on an AsyncTask. Until it arrives, the ImageView shows a DownloadedDrawable
 * placeholder that holds a weak reference to its task. That placeholder is the only link between a
 * recycled row and its pending load: cancelPotentialDownload uses it to drop a stale load, and
 * onPostExecute uses it to skip a view that has since been rebound.
 */
package com.elrivik.whatsapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivik.whatsapp.model.RunningAppInfo;
import com.elrivik.whatsapp.preferences.HapticTouchListener;

import java.lang.ref.WeakReference;
import java.util.List;

import stickers.whatsapp.emoji.images.R;

public class AppAdapter extends BaseCustomAdapter<RunningAppInfo>  {

	private OnAppLockChangeListener onAppLockChangeListener;
	/**
	 * Placeholder bitmap drawn by every DownloadedDrawable; only the three-argument constructor
	 * decodes it, so placeholders depend on that constructor having run.
	 */
	private static Bitmap background;
	/**
	 * Reassigned on every getView call and read by DownloadedDrawable, which is a static nested
	 * class with no access to the adapter instance.
	 */
	private static Context context;
	
	/**
	 * Caches a row's views and the item currently bound to it, so the click listener created once
	 * per inflated view acts on whichever item the recycled row now shows.
	 */
	private static class ViewHolder {
        public TextView textName;
        public TextView textInfo;
        public ImageView image;
        public CheckBox btnLock;
        public RunningAppInfo selectedItem;
    }
	
	public AppAdapter(Context ctx) {
		super(ctx);
	}
	
	public AppAdapter(Context ctx, int row_list, List<RunningAppInfo> apps) {
		super(ctx, row_list, apps);
		background = BitmapFactory.decodeResource(ctx.getResources(),
              R.drawable.ic_launcher);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final RunningAppInfo app = data.get(position);
		
		 context = getContext();
		 
        // Views are inflated and wired only when there is no view to recycle; later calls reuse
        // the holder stored in the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mViewResourceId, null);
            
            final ViewHolder holder = new ViewHolder();

            holder.textName = (TextView) convertView.findViewById(R.id.lblName);
            holder.textInfo = (TextView) convertView.findViewById(R.id.lblInfo);
            holder.image = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.btnLock = (CheckBox) convertView.findViewById(R.id.btn_lock_app);
            holder.btnLock.setHapticFeedbackEnabled(true);
            holder.btnLock.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
            holder.btnLock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item's locked flag is updated only when a listener is attached, and only
					// after the listener has been told the checkbox's new state.
					if (onAppLockChangeListener != null) {
						String pkg = holder.selectedItem.getPackageName();
						onAppLockChangeListener.onLockChange(pkg, 
								holder.btnLock.isChecked());
						
						holder.selectedItem.setLocked(holder.btnLock.isChecked());
					}
				}
			});

            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Rebinding selectedItem on every call keeps the click listener, created once per view,
        // pointing at the current item.
        holder.selectedItem = app;
        holder.textName.setText(app.getName() + " " + app.getVersion());
        holder.textInfo.setText(app.getPackageName());
        
        // A cached icon is shown directly; otherwise a load starts unless this view is already
        // loading the same item's icon.
        if (app.getIcon() != null) {
        	holder.image.setImageDrawable(app.getIcon());
        } else {
        	if (cancelPotentialDownload(app, holder.image)) {
	            ImageDownloaderTask task = new ImageDownloaderTask(holder.image);
	            task.item = app;
	            // The placeholder goes on the view before execute, so onPostExecute and
	            // cancelPotentialDownload can find this task through the view's drawable.
	            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
	            holder.image.setImageDrawable(downloadedDrawable);
	            task.execute(app);
        	}
        }
        
        // Restored from the item on every bind, because a recycled row still shows the previous
        // item's checkbox state.
        holder.btnLock.setChecked(app.isLocked());
        
        return convertView;
	}
	
	public void setOnAppLockChangeListener(OnAppLockChangeListener onAppLockChangeListener) {
		this.onAppLockChangeListener = onAppLockChangeListener;
	}
	
	/**
	 * Returns true when a new load should start: either no task is attached to the view, or the
	 * attached task was for another item and has been cancelled. Example: a row showing app A's
	 * placeholder is rebound to app B, so A's task is cancelled and true is returned. Rebinding
	 * the row to A again returns false.
	 */
	private static boolean cancelPotentialDownload(RunningAppInfo item, ImageView imageView) {
	    ImageDownloaderTask imageDownloaderTask = getImageDownloaderTask(imageView);

	    if (imageDownloaderTask != null) {
	        RunningAppInfo taskItem = imageDownloaderTask.item;
	        if ((taskItem == null) || (!taskItem.equals(item))) {
	            imageDownloaderTask.cancel(true);
	        } else {
	            // The same item's icon is already being loaded.
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Yields null for a null view, for a drawable that is not a DownloadedDrawable, or when the
	 * task has already been collected from the weak reference.
	 */
	private static ImageDownloaderTask getImageDownloaderTask(ImageView imageView) {
	    if (imageView != null) {
	        Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof DownloadedDrawable) {
	            DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
	            return downloadedDrawable.getImageDownloaderTask();
	        }
	    }
	    return null;
	}
	
	private class ImageDownloaderTask extends AsyncTask<RunningAppInfo, Void, Drawable> {
        /**
         * Weak, so a pending load does not keep a scrolled-away row alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private RunningAppInfo item;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(RunningAppInfo... params) {
        	Drawable bmp;
        	
        	
        	// Uses the item's icon if it has one by now, and otherwise asks the package manager
        	// through the item's loadIcon.
        	if (params[0].getIcon() != null) {
				bmp = params[0].getIcon();
			} else {
				bmp = params[0].loadIcon(getContext().getPackageManager());
			}
			
			return bmp;
        }

        @Override
        protected void onPostExecute(Drawable bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                ImageDownloaderTask bitmapDownloaderTask = getImageDownloaderTask(imageView);
                // Applies the icon only if the view still carries this task's placeholder. A
                // rebound view, or a view cleared from the weak reference (for which the lookup
                // returns null), is left alone.
                if (this == bitmapDownloaderTask) {
                    imageView.setImageDrawable(bitmap);
                }
            }
        }
    }
	
	 static class DownloadedDrawable extends BitmapDrawable {
	        /**
	         * Weak, so the placeholder does not keep a finished or cancelled task alive.
	         */
	        private final WeakReference<ImageDownloaderTask> imageDownloaderTaskReference;

	        public DownloadedDrawable(ImageDownloaderTask bitmapDownloaderTask) {
	            super(context.getResources(), background);
	            imageDownloaderTaskReference =
	                new WeakReference<ImageDownloaderTask>(bitmapDownloaderTask);
	        }

	        public ImageDownloaderTask getImageDownloaderTask() {
	            return imageDownloaderTaskReference.get();
	        }
	    }

	/**
	 * Receives the package name and the checkbox's new checked state after each tap on a row's
	 * lock box.
	 */
	public interface OnAppLockChangeListener {
		public void onLockChange(String pkg, boolean isLocked);
	}
}
