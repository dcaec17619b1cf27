/*
 * Shows a list of TAF forecasts as rows of the taf_item layout, each with the station code, long
 * name and raw forecast text. Row views are reused through a ViewHolder stored in each view's tag.
 */
package com.cyredex.DroidWeather.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyredex.DroidWeather.R;
import com.cyredex.DroidWeather.model.TAF;

import java.util.ArrayList;
import java.util.List;

public class TAFListviewAdapter extends BaseAdapter {
	/**
	 * Each adapter keeps its own list.
	 */
	private List<TAF> tafList = new ArrayList<TAF>();

	private LayoutInflater mInflater;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so the count and the rows follow
	 * whatever that list holds.
	 */
	public TAFListviewAdapter(Context context, List<TAF> results) {
		tafList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return tafList.size();
	}

	public Object getItem(int position) {
		return tafList.get(position);
	}

	/**
	 * Row ids are simply the positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.taf_item, null);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.taf_code);
			holder.long_name = (TextView) convertView.findViewById(R.id.taf_long_name);
			holder.age = (TextView) convertView.findViewById(R.id.taf_age);
			holder.raw = (TextView) convertView.findViewById(R.id.taf_raw);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TAF taf = tafList.get(position);
		String name = taf.getStation_id().trim();
		String long_name = taf.getLong_name();

		holder.code.setText(name);
		holder.long_name.setText(long_name);
		// Age is cleared on every bind, so a recycled row never keeps text from an earlier item.
		holder.age.setText("");
		// Each split is trimmed and followed by a newline, so the splits " A " and "B" give
		// "A\nB\n".
		String raw = "";
		for (String split : taf.getSplits())
			raw += split.trim() + "\n";
		holder.raw.setText( raw );

		return convertView;
	}

	static class ViewHolder {
		TextView code;
		TextView long_name;
		TextView age;
		TextView raw;
	}

}
