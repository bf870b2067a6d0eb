package com.elrivik.whatsapp.model;

import android.graphics.Bitmap;

/**
 * A favorite: a bundled sticker by its drawable id, or a downloaded image by its url (null for a
 * bundled one). The bitmap is kept once the grid has loaded it.
 */
public class Contact {

	private int image_id;
	private String image_url;
	private Bitmap bmpImage;

	public Contact() {
	}

	public Contact(int imageId) {
		this.image_id = imageId;
	}

	public Contact(String imageUrl) {
		this.image_url = imageUrl;
	}

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public Bitmap getBmpImage() {
		return bmpImage;
	}

	public void setBmpImage(Bitmap bmpImage) {
		this.bmpImage = bmpImage;
	}
}
