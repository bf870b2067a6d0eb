/*
 * Declares one no-argument callback; ImagesFragment calls it before sharing a tapped image.
 */
package com.elrivik.whatsapp.events;

public interface OnImageSharedListener {
	
	public void onImageShared();
}
