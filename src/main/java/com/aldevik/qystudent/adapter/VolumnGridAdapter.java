/*
 * Lists textbook volumes as a grid of text cells, each labelled with its grade and volume names,
 * with at most one cell selected. setData replaces the list and setClickedId replaces the chosen
 * position, and both redraw. getView marks only the cell whose position equals that stored index.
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
import com.aldevik.qystudent.model.TextBookInfo;

import java.util.ArrayList;

public class VolumnGridAdapter extends BaseAdapter {
	private ArrayList<TextBookInfo> textBookInfos = new ArrayList<TextBookInfo>();
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Selected position, or -1 for none.
	 */
	private int clickedId = -1;

	public VolumnGridAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<TextBookInfo> data) {
		textBookInfos = data;
		notifyDataSetChanged();
	}

	public void setClickedId(int id) {
		clickedId = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return textBookInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return textBookInfos.get(position);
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
		TextBookInfo textBookInfo = null;
		textBookInfo = textBookInfos.get(position);
		String grageText = "";
		// A missing grade name becomes an empty prefix, so grade "G" with volume "V" reads "GV",
		// while an entry with no grade reads just "V".
		if (TextUtils.isEmpty(textBookInfo.getGradeName())) {
			grageText = "";
		} else {
			grageText = textBookInfo.getGradeName();
		}
		holder.tvCondition.setText(grageText + textBookInfo.getVolumnName());
		// Selection is reset on each call, because a recycled cell would otherwise keep the
		// highlight of an earlier position.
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
