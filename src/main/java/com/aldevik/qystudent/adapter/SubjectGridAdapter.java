/*
 * Supplies a grid of textbook subjects, one text cell per subject, with at most one cell marked as
 * selected. setData replaces the list and setClickedId records the chosen position, and both
 * redraw the grid. getView compares each cell's position with that stored index.
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.TextBookSubject;

import java.util.ArrayList;

public class SubjectGridAdapter extends BaseAdapter {
	private ArrayList<TextBookSubject> textBookSubjects = new ArrayList<TextBookSubject>();
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Position of the selected cell, or -1 when none is selected.
	 */
	private int clickedId = -1;

	public SubjectGridAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<TextBookSubject> data) {
		textBookSubjects = data;
		notifyDataSetChanged();
	}

	public void setClickedId(int id) {
		clickedId = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return textBookSubjects.size();
	}

	@Override
	public Object getItem(int position) {
		return textBookSubjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated cell looks up its text view; a reused cell reads it back from the
		// tag.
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
		TextBookSubject textBookSubject = null;
		textBookSubject = textBookSubjects.get(position);
		holder.tvCondition.setText(textBookSubject.getSubjectName());
		// Selection is set both ways on every call, because a recycled cell may still carry the
		// selected state of the position it showed before.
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
