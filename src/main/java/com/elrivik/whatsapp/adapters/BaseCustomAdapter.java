package com.elrivik.whatsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter over a list, with the inflater and the row layout that subclasses use in getView.
 */
public abstract class BaseCustomAdapter<T> extends ArrayAdapter<T> {

	protected List<T> data;
	protected LayoutInflater mInflater;
	protected int mViewResourceId;

	public BaseCustomAdapter(Context context) {
		super(context, 0);
	}

	public BaseCustomAdapter(Context ctx, int row_list, List<T> data) {
		super(ctx, row_list, data);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewResourceId = row_list;
		this.data = data;
	}
}
