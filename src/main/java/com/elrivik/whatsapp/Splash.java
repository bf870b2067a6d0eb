/*
 * Shows the splash layout for up to four seconds, or less if the screen is touched, then opens
 * MainActivity. A background thread waits on its own monitor, and a touch wakes it through
 * notifyAll on the same thread object. Before that, the overlay shortcut service is stopped and a
 * home-screen shortcut is added if none is installed. On destroy, background drawables are
 * unhooked and the view tree is emptied.
 */
package com.elrivik.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.MessengerShortcutService;

import stickers.whatsapp.emoji.images.R;

/**
 * Activity que se muestra al iniciar la app.
 */
public class Splash extends Activity {

	/**
	 * In milliseconds: the wait lasts at most 4000 ms, that is 4 seconds.
	 */
	protected int _splashTime = 4000;
	private Thread splashTread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		
		if(SystemConfiguration.getInstance(this).isOverlayIconEnabled())
			stopService(new Intent(this, MessengerShortcutService.class));

		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// Inside the anonymous Thread, this is the thread itself, the same object
					// onTouchEvent synchronizes on and notifies.
					synchronized (this) {
						wait(_splashTime);
					}

				} catch (InterruptedException e) {
				} finally {
					// Runs after a timeout, a touch or an interruption; MainActivity is started and
					// the splash closed unless the user already left it, e.g. with back.
					if (!isFinishing()) {
						finish();
						Intent i = new Intent();
						i.setClass(Splash.this, MainActivity.class);
						startActivity(i);
					}
					try {
						sleep(_splashTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		if (!SystemConfiguration.isHomeScreenShortcutInstalled(this))
			SystemConfiguration.addShortcut(this);

		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// notifyAll needs this monitor held, otherwise IllegalMonitorStateException is thrown.
			synchronized (splashTread) {
				splashTread.notifyAll();
			}
		}
		// Returns true for every event, so all touches are consumed here.
		return true;
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		MessengerShortcutService.appOnForeground = false;
	}	
	
	@Override
	protected void onResume() {		
		super.onResume();
		MessengerShortcutService.appOnForeground = true;
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	
	private void unbindDrawables(View view){
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }        
        // AdapterView children are skipped because removeAllViews throws
        // UnsupportedOperationException there; only its own background is unhooked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
                unbindDrawables( ((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
	}
}
