package com.elrivik.whatsapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;

import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import stickers.whatsapp.emoji.images.R;

/**
 * Base of the screens that show a banner: sets the subclass's layout and adds the banner to the
 * subclass's ad container.
 */
public abstract class BaseAdActivity extends ActionBarActivity {

	protected SystemConfiguration conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		conf = SystemConfiguration.getInstance(this);

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.id_add_banner));
		((ViewGroup) findViewById(getAdContainerResource())).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	protected abstract int getLayoutResource();

	protected abstract int getAdContainerResource();
}
