/*
 * Drives a two-level expandable list of chapters and their sections. A group row shows the chapter
 * name and a marker icon that follows the expanded state. Child rows are styled by their position
 * in the group: that position decides the corner background, the divider and whether viewAbove and
 * viewBelow are shown. setData swaps in the caller's list and refreshes the list, and both row
 * types are recycled through their holder classes.
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.StudyFileCatalogChild;
import com.aldevik.qystudent.model.StudyFileCatalogGroup;

import java.util.ArrayList;

/** 章节适配器 StudyFileChapterListAdapter */ 
public class StudyFileChapterListAdapter extends BaseExpandableListAdapter {

	/**存储一级列表的数据*/
	private ArrayList<StudyFileCatalogGroup> studyFileCatalogGroups = new ArrayList<>();

	/**布局填充器*/
	private LayoutInflater inflater;
	/**上下文*/
	private Context mContext;

	public StudyFileChapterListAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/** 设置数据源 */
	public void setData(ArrayList<StudyFileCatalogGroup> studyFileCatalogGroups) {
		// Stores the caller's list itself, not a copy.
		this.studyFileCatalogGroups = studyFileCatalogGroups;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return studyFileCatalogGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null reports zero children, so expanding it shows no
		// rows.
		return studyFileCatalogGroups.get(groupPosition).getChildren() == null ? 0
				: studyFileCatalogGroups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return studyFileCatalogGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return studyFileCatalogGroups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are list positions, so they change when setData replaces the data or reorders it.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**一级列表使用的工具Holder类*/
	class GroupHolder {
		private TextView tvChapter;
		private ImageView ivTimePoint;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_study_file_list_chapter_group, null);
			holder.ivTimePoint = (ImageView) convertView.findViewById(R.id.ivTimePoint);
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapter);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		StudyFileCatalogGroup studyFileCatalogGroup = studyFileCatalogGroups.get(groupPosition);
		holder.tvChapter.setText(studyFileCatalogGroup.getName());
		// The marker is set on every bind because a recycled group view may come from a group in
		// the other state.
		if (isExpanded) {
			holder.ivTimePoint.setImageResource(R.drawable.ic_time_point_open);
		} else {
			holder.ivTimePoint.setImageResource(R.drawable.ic_time_point_close);
		}
		return convertView;
	}

	/**二级列表使用的工具Holder类*/
	class ChildHolder {
		private TextView tvSection;
		private LinearLayout llDivider;
		private View viewAbove;
		private View viewBelow;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_study_file_list_chapter_child, null);
			holder.tvSection = (TextView) convertView.findViewById(R.id.tvSection);
			holder.llDivider = (LinearLayout) convertView.findViewById(R.id.llDivider);
			holder.viewAbove = convertView.findViewById(R.id.viewAbove);
			holder.viewBelow = convertView.findViewById(R.id.viewBelow);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		ArrayList<StudyFileCatalogChild> studyFileCatalogChildren = studyFileCatalogGroups.get(
				groupPosition).getChildren();
		// Skips binding when the child list is empty or the entry is null.
		if(studyFileCatalogChildren.size() > 0 && studyFileCatalogChildren.get(childPosition) != null)
		{
		
			// A lone child gets shape_corner_bg, no divider, and both viewAbove and viewBelow
			// shown. The first of several children gets top corners, the divider and viewAbove.
			// The last child gets bottom corners and viewBelow only, and middle children get a
			// white background, the divider and neither view. Example: with 3 children, index 0
			// takes the top branch, 1 the middle and 2 the bottom. Each branch sets all three
			// views and the background, so a recycled row keeps nothing from its last use.
			if (studyFileCatalogGroups.get(groupPosition).getChildren().size() == 1) {
				// Each setVisibility call runs only when the current value differs.
				if (holder.llDivider.getVisibility() == View.VISIBLE) {
					holder.llDivider.setVisibility(View.GONE);
				}
				if (holder.viewAbove.getVisibility() != View.VISIBLE) {
					holder.viewAbove.setVisibility(View.VISIBLE);
				}
				if (holder.viewBelow.getVisibility() != View.VISIBLE) {
					holder.viewBelow.setVisibility(View.VISIBLE);
				}
				holder.tvSection.setBackgroundResource(R.drawable.shape_corner_bg);
			} else {
				if (childPosition == 0) {					
					if (holder.llDivider.getVisibility() != View.VISIBLE) {
						holder.llDivider.setVisibility(View.VISIBLE);
					}
					if (holder.viewAbove.getVisibility() != View.VISIBLE) {
						holder.viewAbove.setVisibility(View.VISIBLE);
					}
					if (holder.viewBelow.getVisibility() == View.VISIBLE) {
						holder.viewBelow.setVisibility(View.GONE);
					}
					holder.tvSection.setBackgroundResource(R.drawable.shape_top_corner_bg);
				} else if (childPosition == (studyFileCatalogGroups.get(groupPosition).getChildren().size() - 1)) {
					if (holder.llDivider.getVisibility() == View.VISIBLE) {
						holder.llDivider.setVisibility(View.GONE);
					}
					if (holder.viewAbove.getVisibility() == View.VISIBLE) {
						holder.viewAbove.setVisibility(View.GONE);
					}
					if (holder.viewBelow.getVisibility() != View.VISIBLE) {
						holder.viewBelow.setVisibility(View.VISIBLE);
					}
					holder.tvSection.setBackgroundResource(R.drawable.shape_bottom_corner_bg);
				} else {
					if (holder.llDivider.getVisibility() != View.VISIBLE) {
						holder.llDivider.setVisibility(View.VISIBLE);
					}
					if (holder.viewAbove.getVisibility() == View.VISIBLE) {
						holder.viewAbove.setVisibility(View.GONE);
					}
					if (holder.viewBelow.getVisibility() == View.VISIBLE) {
						holder.viewBelow.setVisibility(View.GONE);
					}
					holder.tvSection.setBackgroundResource(R.color.white);
				}
			}
			StudyFileCatalogChild studyFileCatalogChild = studyFileCatalogChildren.get(childPosition);
			// Sections with an empty or null name show the no_title_item text instead.
			String title = mContext.getResources().getString(R.string.no_title_item);
			if(!TextUtils.isEmpty(studyFileCatalogChild.getName())){
				title = studyFileCatalogChild.getName();
			}
			holder.tvSection.setText(title);			
		}
		return convertView;
	}

}
