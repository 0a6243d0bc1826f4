/*
 * A ListView adapter over key/value pairs kept in two parallel lists, where position i pairs
 * keys[i] with values[i]. Each row is the inflated layout, cast to TextView, showing the value's
 * toString(). Keys serve only lookups through positionOfKey and keyAt. When built from a HashMap,
 * rows follow the map's iteration order, which HashMap leaves undefined.
 */
package com.belvotro.equalizer.free.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapAdapter<K, V> extends BaseAdapter
{
	protected LayoutInflater inflater;
	protected int layoutRes;
	/**
	 * Parallel to values: add appends to both lists, so their indices stay aligned.
	 */
	protected ArrayList<K> keys = new ArrayList<K>();
	protected ArrayList<V> values = new ArrayList<V>();

	public MapAdapter(Context ctx, int layoutRes)
	{
		this.inflater = LayoutInflater.from(ctx);
		this.layoutRes = layoutRes;
	}

	public MapAdapter(Context ctx, int layoutRes, HashMap<K, V> data)
	{
		this(ctx, layoutRes);
		// A null map just yields an empty adapter.
		if (data == null)
			return;

		for (Map.Entry<K, V> entry : data.entrySet()) {
			this.add(entry.getKey(), entry.getValue());
		}
	}

	private View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int layoutRes)
	{
		// convertView is reused when given; the layout's root must be a TextView, or the cast
		// below throws ClassCastException.
		View result = convertView == null ? inflater.inflate(layoutRes, parent, false) : convertView;
		TextView text = (TextView)result;
		text.setText(getItem(position).toString());
		return result;
	}

	public void add(K key, V value)
	{
		this.keys.add(key);
		// Duplicate keys are not rejected, and positionOfKey then reports the first match.
		this.values.add(value);
	}

	public int positionOfKey(K key)
	{
		// Returns -1 when the key is absent.
		return this.keys.indexOf(key);
	}

	public K keyAt(int position)
	{
		return keys.get(position);
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public V getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(this.inflater, position, convertView, parent, layoutRes);
	}
}
