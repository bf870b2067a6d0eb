package com.elrivik.whatsapp.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter that inflates one row layout and caches the row's child views in a holder, keyed by the
 * names in viewIds. Subclasses fill the row in getCustomView.
 */
public abstract class BaseCustomArrayAdapter<T> extends ArrayAdapter<T>{

	protected LayoutInflater mInflater;
	protected int mViewResourceId;
	protected HashMap<String, Integer> viewIds;

	public BaseCustomArrayAdapter(Context context, int textViewResourceId) {
		super(context, 0);
	} 

	/*
	 * @param viewIds Map the item object properties with the ids from the view 
	 */
	public BaseCustomArrayAdapter(Context ctx,int row_list,List<T> data, HashMap<String, Integer> viewIds) {
		super(ctx, row_list, data);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewResourceId = row_list;
		this.viewIds = viewIds;
	}

	protected View getInflatedView(){
		return mInflater.inflate(mViewResourceId, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseViewHolder holder;	
		View view = convertView;

		// A recycled row already carries its holder as its tag, so inflation and findViewById only
		// run for fresh rows.
		if (view == null) {
			view = getInflatedView();

			// Lookup view for data population
			holder = initHolder(view);

			// Cache the viewHolder object inside the fresh view
			view.setTag(holder);
		}else{
			holder = (BaseViewHolder) view.getTag();
		}

		return getCustomView(position, view, parent, holder, getItem(position));
	}

	protected BaseViewHolder initHolder(View view){
		//Get an viewholder with the inflated view
		BaseViewHolder holder = new BaseViewHolder();

		Set<String> keys = viewIds.keySet();

		//Iterate the values and store in the viewholder
		for(String key : keys){
			// Each viewIds value is a view id looked up in the inflated row. An id the layout
			// lacks stores null under its key.
			holder.views.put(key, view.findViewById(viewIds.get(key)));
		}

		return holder;
	}

	public abstract View getCustomView(int position, View convertView, ViewGroup parent, BaseViewHolder holder, T item);


	public class BaseViewHolder{

		protected HashMap<String, View> views= new HashMap<String, View>();
	}
}
