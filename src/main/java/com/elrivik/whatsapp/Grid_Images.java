/*
 * Shows one category of stickers in a grid and lets the user share a sticker or save it as a
 * favorite. onCreate takes the category index from the Position extra, and performClickOperation
 * fills the grid from SystemConfiguration and wires the tap and long-press handlers. A tap writes
 * the sticker's drawable to a PNG on external storage and passes its file uri to shareImage. A
 * long press asks for confirmation, then adds the drawable id to the favorites table unless it is
 * already stored. onPause and onResume start and stop the overlay service, and onDestroy detaches
 * drawables from the view tree.
 */
package com.elrivik.whatsapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.elrivik.whatsapp.adapters.Adapter_grid;
import com.elrivik.whatsapp.model.Contact;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.MessengerShortcutService;
import com.elrivik.whatsapp.update.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stickers.whatsapp.emoji.images.R;

public class Grid_Images extends ActionBarActivity {

	Adapter_grid adapter;
	/**
	 * Reset on each confirmed add; becomes true once any stored favorite has the same id.
	 */
	boolean flag_exists;
	String imagename;
	int position;
	GridView grid;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DatabaseHandler db = new DatabaseHandler(this);

		setContentView(R.layout.grid_images);
		grid=(GridView) findViewById(R.id.gridView1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent i=getIntent();
		// The field's current value, 0 on a fresh instance, is the default when the extra is
		// missing.
		position = i.getIntExtra("Position", position);
		Log.i("Postion",""+ position);
		// Each index from 0 to 9 loads that category; any other value leaves the grid without an
		// adapter.
		switch (position) {


		case 0:
			performClickOperation(0, db);
			break;
		case 1:
			performClickOperation(1, db);
			break;
		case 2:
			performClickOperation(2, db);
			break;
		case 3:
			performClickOperation(3, db);
			break;
		case 4:
			performClickOperation(4, db);
			break;
		case 5:
			performClickOperation(5, db);
			break;
		case 6:
			performClickOperation(6, db);
			break;
		case 7:
			performClickOperation(7, db);
			break;
		case 8:
			performClickOperation(8, db);
			break;
		case 9:
			performClickOperation(9, db);
			break;


		default:
			break;
		}}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval=false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			retval=true;
		} else {
			retval=super.onOptionsItemSelected(item);
		}
		return retval;
	}

	private void captureImage(int id){
		Calendar cal = Calendar.getInstance();
		// Decodes the drawable at full size; the file name carries the current milliseconds, so
		// each share writes a new file such as image<millis>.png under Sticker_App.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/Sticker_App/");
		dir.mkdirs();
		imagename = "image" + cal.getTimeInMillis() + ".png";
		File file = new File(dir, imagename);
		try (OutputStream ot = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 is ignored; try-with-resources closes the stream
			// even when writing fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, ot);
			ot.flush();

		} catch (Exception e) {
			e.printStackTrace();
			// A file that could not be written is not shared.
			return;
		}
		Uri screenshotUri = Uri.fromFile(file);
		SystemConfiguration.getInstance(Grid_Images.this).shareImage(Grid_Images.this, screenshotUri);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MessengerShortcutService.appOnForeground=false;
		// When the user enabled the overlay, leaving the screen starts the shortcut service, and
		// onResume stops it again on return.
		if (SystemConfiguration.getInstance(this).isOverlayIconEnabled()) {
			startService(new Intent(this, MessengerShortcutService.class));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MessengerShortcutService.appOnForeground=true;
		if (SystemConfiguration.getInstance(this).isOverlayIconEnabled()) {
			stopService(new Intent(this, MessengerShortcutService.class));
		}

	}



	@Override
	protected void onDestroy() {
		// Drops drawable callbacks and child views so drawables no longer call back into the
		// destroyed views, then requests a collection.
		super.onDestroy();         
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {      
			view.getBackground().setCallback(null);     
		}  
		// AdapterView is skipped because it does not support removeAllViews; other groups are
		// cleared after their children are visited depth-first.
		if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {       
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {       
				unbindDrawables(((ViewGroup) view).getChildAt(i));      
			}            
			((ViewGroup) view).removeAllViews();        
		}    
	}

	private void performClickOperation(int pos, final DatabaseHandler db)
	{
		final ArrayList<Image> images = SystemConfiguration.getImageResources(pos);

		adapter=new Adapter_grid(Grid_Images.this, images);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				captureImage(images.get(arg2).getIdResource());

			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(Grid_Images.this);
				builder1.setMessage(getString(R.string.txt_add_to_favorites));
				builder1.setCancelable(true);
				// The button labelled Cancel is registered as positive and only dismisses; the one
				// labelled OK is registered as negative and performs the add.
				builder1.setPositiveButton(
						getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder1.setNegativeButton(
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Reading all contacts
								List<Contact> contacts = db.getAllContacts();
								flag_exists = false;
								// Scans every stored favorite without stopping at the first match;
								// any match blocks the insert, so this path stores a drawable id
								// at most once.
								for (Contact cn : contacts) {
									String log = "Image Id: " + cn.getImage_id();
									// Writing favorite to log
									Log.d("Name: ", log);
									if (cn.getImage_id() == images.get(arg2).getIdResource()){
										flag_exists = true;
										Log.i("Already enter.", "ok");}
								}
								if (!flag_exists){
									Log.d("Insert: ", "Inserting ..");
									// Runs only when no match was found, and a toast confirms the
									// save.
									db.addContact(new Contact(images.get(arg2).getIdResource())); 

									Log.d("Inserting....ok ",""+ images.get(arg2).getIdResource());
									Toast.makeText(getApplicationContext(), getString(R.string.txt_set_favorite),
											Toast.LENGTH_SHORT).show();
								} // else -- already exists in the DB so don't insert
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();

				return true;
			}
		});
	}
}
