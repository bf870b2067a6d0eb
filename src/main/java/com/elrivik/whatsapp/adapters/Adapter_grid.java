/*
 * Feeds a grid of Image stickers. getView reuses a recycled row when one is given, turns the Image
 * into a loader uri (its drawable id or its url), and hands the ImageView to the shared
 * ImageLoader. When loading ends, the listener writes the bitmap back onto that same Image, so
 * other code can read it from the list later.
 */
package com.elrivik.whatsapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrivik.whatsapp.update.Image;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import stickers.whatsapp.emoji.images.R;

/**
 * Grid of stickers: a bundled one is loaded by its drawable id, a downloaded one by its url. The
 * loaded bitmap is kept on the Image, so a tap can share it.
 */
public class Adapter_grid extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Image> images;
	/**
	 * Built once and shared by every cell: a transparent placeholder while loading, for an empty
	 * uri and on failure, and a disk cache so downloaded stickers are not fetched again.
	 */
	private DisplayImageOptions options;

	public Adapter_grid(Context context, ArrayList<Image> images) {
		this.images = images;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.showImageOnFail(android.R.color.transparent)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated with no parent.
		View view = (convertView != null) ? convertView : inflater.inflate(R.layout.favorite_grid_single, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_overlay);
		final Image image = images.get(position);
		String uri = (image.getUrl() == null) ? "drawable://" + image.getIdResource() : image.getUrl();

		ImageLoader.getInstance().displayImage(uri, img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Runs only after a successful load, so until then getBmpImage keeps whatever the
				// Image held before, null for bundled stickers from getImageResources.
				image.setBmpImage(loadedImage);
			}
		});
		return view;
	}
}
