/*
 * Fills list rows for MoreAppsModel items, using the title, description and icon views that the
 * base adapter looked up under the KEY_ constants, so the viewIds map passed in must use those
 * three keys. The icon first shows defaultDrawableRes and is then loaded from the item's image URL
 * by Universal Image Loader with in-memory caching. Tapping a row opens the item's app URL through
 * an ACTION_VIEW intent.
 */
package com.elrivik.whatsapp.moreapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import k.gcm.lib.model.MoreAppsModel;

public class MoreAppsAdapter extends BaseCustomArrayAdapter<MoreAppsModel>{

	public static final String KEY_TITLE = "key_title";
	public static final String KEY_DESCRIPTION = "key_desc";
	public static final String KEY_ICON = "key_icon";

	/**
	 * Both colors default to black and, like the typeface, are applied on every getCustomView
	 * call, so setter changes show on rows bound after the change.
	 */
	private int colorTitle = Color.BLACK;
	private int colorDescription = Color.BLACK;
	
	private int defaultDrawableRes;

	//Custom font
	private Typeface typeFace;
	
	private DisplayImageOptions options;
	
	public MoreAppsAdapter(Context ctx, int row_list, List<MoreAppsModel> data,
			HashMap<String, Integer> viewIds, int defaultDrawableRes) {
		super(ctx, row_list, data, viewIds);
		this.defaultDrawableRes = defaultDrawableRes;
		// One placeholder covers loading, empty URL and failure; RGB_565 stores two bytes per
		// pixel instead of the four used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(this.defaultDrawableRes)
		.showImageForEmptyUri(this.defaultDrawableRes)
		.showImageOnFail(this.defaultDrawableRes)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public MoreAppsAdapter(Context ctx, int row_list) {
		super(ctx, row_list);
	}

	public MoreAppsAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent,
			BaseViewHolder holder, final MoreAppsModel item) {

		TextView tvTitle = (TextView) holder.views.get(KEY_TITLE);
		TextView tvDesc = (TextView) holder.views.get(KEY_DESCRIPTION);

		ImageView ivIcon = (ImageView) holder.views.get(KEY_ICON);

		if(typeFace != null){
			tvTitle.setTypeface(typeFace);
			tvDesc.setTypeface(typeFace);
		}
		
		tvTitle.setTextColor(colorTitle);
		tvTitle.setText(item.getAppName());
		
		tvDesc.setTextColor(colorDescription);
		// Descriptions are parsed as HTML, so markup in the text is rendered rather than shown
		// literally.
		tvDesc.setText(Html.fromHtml(item.getAppDescription()));

		String url = item.getAppImageUrl();
		ivIcon.setTag(url);
		// Recycled rows are reset to the placeholder so they do not keep showing the previous
		// item's icon while the new one loads.
		ivIcon.setImageResource(defaultDrawableRes);
				
		ImageLoader.getInstance().displayImage(url, ivIcon,options);
		
		// A new listener is set on each bind, so a recycled row opens the URL of the item it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAppUrl())));
			}
		});
		
		return convertView;
	}

	/**
	 * The options were built in the constructor with the old value, so this changes only the reset
	 * image in getCustomView and not the loading, empty or failure images.
	 */
	public void setDefaultDrawableRes(int defaultDrawableRes) {
		this.defaultDrawableRes = defaultDrawableRes;
	}

	public void setColorTitle(int colorTitle) {
		this.colorTitle = colorTitle;
	}

	public void setColorDescription(int colorDescription) {
		this.colorDescription = colorDescription;
	}

	
	public void setTypeFace(Typeface typeFace) {
		this.typeFace = typeFace;
	}
}
