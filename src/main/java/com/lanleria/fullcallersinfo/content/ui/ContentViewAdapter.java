/*
 * Adapts a list of content views to a ListView. Count and items come straight from the list, ids
 * are positions, and each row is a blank View, reusing a recycled one when one is offered.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The list adapter over a screen's content views, one cell each. A content view's block is an
 * engine entity, which a list cell cannot hold, so each cell is a plain view in the block's place.
 */
public class ContentViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<IContentView> views;

	public ContentViewAdapter(Context context, List<IContentView> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Nothing from the content view is drawn here; a recycled view is returned unchanged.
		return convertView != null ? convertView : new View(context);
	}
}
