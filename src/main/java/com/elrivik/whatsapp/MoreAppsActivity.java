/*
 * Lists other apps in a ListView that fills while a background task loads them. The task reads the
 * app list through RemoteDataLoader, then fetches store data for each app and publishes it;
 * onProgressUpdate appends each app to the shared data list and notifies the adapter, so rows
 * appear one at a time. The action-bar spinner is turned on in onPreExecute and off on completion
 * or on error, which also shows the error message as a toast. onDestroy cancels the task.
 */
package com.elrivik.whatsapp;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.elrivik.whatsapp.moreapps.BaseCustomLoaderTask;
import com.elrivik.whatsapp.moreapps.MoreAppsAdapter;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.utils.RemoteDataLoader;

import java.util.HashMap;
import java.util.LinkedList;

import k.gcm.lib.model.MoreAppsModel;

import stickers.whatsapp.emoji.images.R;

public class MoreAppsActivity extends BaseAdActivity {
	private ListView lvMoreApps;		
	private LinkedList<MoreAppsModel> data;
	private MoreAppsAdapter adapter;
	private MoreAppsLoaderTask taskMoreAppsLoader;
	private HashMap<String, Integer> viewIds;
	private SystemConfiguration config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		config = SystemConfiguration.getInstance(this);
		config.changeApplicationLanguage();
		
		data = new LinkedList<MoreAppsModel>();
		viewIds = new HashMap<String, Integer>();		
		
		// Maps row field keys to view ids, handed to the adapter together with the row layout for
		// the title, description and icon.
		viewIds.put("key_title", R.id.tvTitle);
		viewIds.put("key_desc", R.id.tvDescription);
		viewIds.put("key_icon", R.id.ivIcon);
		
		lvMoreApps = (ListView) findViewById(R.id.lv_apps);			
		initAdapter();
		
		taskMoreAppsLoader = new MoreAppsLoaderTask(this);
		// No dialog is used; the action-bar spinner is the only progress indicator.
		taskMoreAppsLoader.setShowDialog(false);
		taskMoreAppsLoader.setOnOperationPerformedListener(new BaseCustomLoaderTask.OnOperationPerformedListener<LinkedList<MoreAppsModel>>() {
			@Override
			public void onOperationPerformed(LinkedList<MoreAppsModel> result) {
				setSupportProgressBarIndeterminateVisibility(false);				
			}
		});
		taskMoreAppsLoader.setOnLoaderErrorListener(new BaseCustomLoaderTask.OnLoaderErrorListener() {
			@Override
			public void onLoaderError(String message) {
				setSupportProgressBarIndeterminateVisibility(false);
				Toast.makeText(MoreAppsActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
		
		taskMoreAppsLoader.execute((Void) null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        onBackPressed();
	        result = true;
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Cancels the loader, asking to interrupt its thread, so loading does not go on for a
		// destroyed activity.
		if(taskMoreAppsLoader != null)
			taskMoreAppsLoader.cancel(true);		
	}
	
	/**
	 * Cargador de datos de mas aplicaciones.
	 *
	 */
	private class MoreAppsLoaderTask extends BaseCustomLoaderTask<Void, MoreAppsModel, LinkedList<MoreAppsModel>>{
		public MoreAppsLoaderTask(Context context) {
			super(context);
		}		
		
		@Override
		protected void onPreExecute() {		
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected LinkedList<MoreAppsModel> doInBackgroundCustom(Void... params) throws Exception {						
			RemoteDataLoader ral = RemoteDataLoader.getInstance();
			// Each app is completed with its store data before it is published, so rows appear one
			// store lookup at a time; an empty list publishes nothing.
			LinkedList<MoreAppsModel> result = ral.readJsonData();
			
			for(MoreAppsModel app : result){
				ral.readPlayStoreData(app);
				publishProgress(app);				
			}			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(MoreAppsModel... values) {			
			// data is the same list handed to the adapter in initAdapter, so adding to it and
			// notifying is what shows the row; the task's final result is not used for display.
			data.add(values[0]);
			adapter.notifyDataSetChanged();			
		}
	}

	/**
	 * Inicializa el adaptador.
	 */
	private void initAdapter(){
		adapter = new MoreAppsAdapter(MoreAppsActivity.this, R.layout.view_more_apps, data, viewIds, R.drawable.ic_launcher);
		adapter.setColorTitle(getResources().getColor(android.R.color.primary_text_dark));
		adapter.setColorDescription(getResources().getColor(android.R.color.secondary_text_dark));
		adapter.setDefaultDrawableRes(R.drawable.ic_launcher);
		lvMoreApps.setAdapter(adapter);	
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_more_apps;
	}
	
	@Override
	protected int getAdContainerResource() {		
		return R.id.fr_admob;
	}
}
