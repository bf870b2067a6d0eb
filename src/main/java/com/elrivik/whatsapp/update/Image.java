package com.elrivik.whatsapp.update;

import android.graphics.Bitmap;

/**
 * A sticker: a bundled one has a drawable id and no url, a downloaded one has a url. The bitmap
 * is kept once the grid has loaded it.
 */
public class Image {

	private String url;
	private Bitmap bmpImage;
	private int idResource;
	private int idCategory;

	public Image(String url) {
		this(url, null, 0);
	}

	public Image(String url, Bitmap bmpImage, int idResource) {
		this.url = url;
		this.bmpImage = bmpImage;
		this.idResource = idResource;
	}

	public String getUrl() {
		return url;
	}

	public int getIdResource() {
		return idResource;
	}

	public Bitmap getBmpImage() {
		return bmpImage;
	}

	public void setBmpImage(Bitmap bmpImage) {
		this.bmpImage = bmpImage;
	}

	public int getIdCategory() {
		return idCategory;
	}

	public void setIdCategory(int idCategory) {
		this.idCategory = idCategory;
	}
}
