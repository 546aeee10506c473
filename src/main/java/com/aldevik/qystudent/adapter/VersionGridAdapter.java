/*
 * Shows textbook editions as a grid of text cells, one per edition, with at most one cell
 * selected. The publisher name is normalised before display. setClickedId stores the selected
 * position that getView checks for every cell, and both setData and setClickedId trigger a redraw.
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.TextBookVersion;

import java.util.ArrayList;

public class VersionGridAdapter extends BaseAdapter {
	private ArrayList<TextBookVersion> textBookVersions = new ArrayList<TextBookVersion>();
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Selected position, with -1 meaning no cell is selected.
	 */
	private int clickedId = -1;

	public VersionGridAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<TextBookVersion> data) {
		textBookVersions = data;
		notifyDataSetChanged();
	}

	public void setClickedId(int id) {
		clickedId = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return textBookVersions.size();
	}

	@Override
	public Object getItem(int position) {
		return textBookVersions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select_condition_grid,
					null);
			holder.tvCondition = (TextView) convertView
					.findViewById(R.id.tvCondition);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextBookVersion textBookVersion = null;
		textBookVersion = textBookVersions.get(position);
		String publishName = textBookVersion.getPublishName();
		// Full-width parentheses become ASCII ones, so "A（B）" is shown as "A(B)"; the contains
		// checks only skip the replace when there is nothing to change.
		if (!TextUtils.isEmpty(publishName)) {
			if (publishName.contains("（")) {
				publishName = publishName.replaceAll("（", "(");
			}
			if (publishName.contains("）")) {
				publishName = publishName.replaceAll("）", ")");
			}

		} else {
			// A null or empty publisher name shows a fixed error label instead.
			publishName = "版本错误";
		}
		holder.tvCondition.setText(publishName);

		// Both the selected and the unselected state are set explicitly, because grid cells are
		// reused across positions.
		if (clickedId != -1) {
			if (clickedId == position) {
				holder.tvCondition.setSelected(true);
			} else {
				holder.tvCondition.setSelected(false);
			}
		} else {
			holder.tvCondition.setSelected(false);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvCondition;
	}
}
