/*
 * SimpleAdapter fixed to the simple_list_row layout; callers supply the data, the keys and the
 * target view ids.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

public final class TileListAdapter extends SimpleAdapter {
    public TileListAdapter(Context context,
			ArrayList<? extends Map<String, ?>> data, String[] from,
			int[] to) {
		super(context, data, R.layout.simple_list_row, from, to);
	}
}
