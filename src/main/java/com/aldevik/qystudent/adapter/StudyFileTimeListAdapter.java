/*
 * Feeds an expandable list in which each group is one date and its children are the study files
 * under that date. setData swaps in the caller's list of groups and redraws, and the count, lookup
 * and view methods all index into that one list. A group whose question list is null simply has no
 * children. Group rows turn a date matching yesterday, today or tomorrow into a relative label.
 * Child rows show the title, a subject badge, the chapter, reformatted dates and a state badge
 * whose look is chosen from the state code.
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.model.StudyFileGroup;
import com.aldevik.qystudent.utils.Tool;

import java.util.ArrayList;

public class StudyFileTimeListAdapter extends BaseExpandableListAdapter {

	/**
	 * Created once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Starts empty so the count methods work before setData is first called; setData then replaces
	 * it with the caller's list itself, not a copy.
	 */
	private ArrayList<StudyFileGroup> studyFileGroups = new ArrayList<>();

	public StudyFileTimeListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setData(ArrayList<StudyFileGroup> data) {
		studyFileGroups = data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return studyFileGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose question list is null reports zero children, so the list never asks
		// getChild or getChildView for that group.
		return studyFileGroups.get(groupPosition).getQuestion() == null ? 0
				: studyFileGroups.get(groupPosition).getQuestion().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return studyFileGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return studyFileGroups.get(groupPosition).getQuestion()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	/**
	 * The child id is only the child's index, so children in different groups share ids. Positions
	 * stand in for identity, so hasStableIds reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		// Rows are recycled: only a fresh row is inflated and has its views looked up, and the
		// holder kept in its tag saves that lookup each time the row is reused.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(
					R.layout.item_study_file_list_time_group, null);

			holder.ivTimePoint = (ImageView) convertView
					.findViewById(R.id.ivTimePoint);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String time = null;
		time = studyFileGroups.get(groupPosition).getTime();
		// The three reference dates use the same yyyy-MM-dd pattern, so a group time in exactly
		// that form can be matched by plain string equality; any other form falls through and is
		// shown as it is.
		String yesTime = Tool.getYestoryDateString("yyyy-MM-dd");
		String today = Tool.getTodayString("yyyy-MM-dd");
		String tommoTime = Tool.getTomorrowDateString("yyyy-MM-dd");
		Resources resources = mContext.getResources();
		// A null or empty group time leaves this no-data text in place.
		String strTime = resources.getString(R.string.no_data);
		// Example: a group time equal to today's string shows the today label, while a time two
		// days ahead matches none of the three and is shown unchanged.
		if (!TextUtils.isEmpty(time)) {
			if (time.equals(yesTime)) {
				strTime = resources.getString(R.string.yesterday);
			} else if (time.equals(today)) {
				strTime = resources.getString(R.string.today);
			} else if (time.equals(tommoTime)) {
				strTime = resources.getString(R.string.tomorrow);
			} else {
				strTime = time;
			}
		}
		holder.tvTime.setText(strTime);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(
					R.layout.item_study_file_list_time_child, null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			holder.tvChapter = (TextView) convertView
					.findViewById(R.id.tvChapter);

			holder.llReleaseTime = (LinearLayout) convertView
					.findViewById(R.id.llReleaseTime);
			holder.tvReleaseTime = (TextView) convertView
					.findViewById(R.id.tvReleaseTime);

			holder.llFinishTime = (LinearLayout) convertView
					.findViewById(R.id.llFinishTime);
			holder.tvFinishTime = (TextView) convertView
					.findViewById(R.id.tvFinishTime);

			holder.tvDownloadStateText = (TextView) convertView
					.findViewById(R.id.tv_download_state_textview);

			holder.llState = (LinearLayout) convertView
					.findViewById(R.id.llState);

			holder.tvState = (TextView) convertView.findViewById(R.id.tvState);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// The child is read straight from the group's question list; a null entry skips every
		// update, so a reused row keeps the contents it showed before.
		StudyFileChild studyFileChild = null;
		studyFileChild = studyFileGroups.get(groupPosition)
				.getQuestion().get(childPosition);
		if (studyFileChild != null) {
			Resources resources = mContext.getResources();
			holder.tvTitle.setText(studyFileChild.getName());
			// The subject badge's text, background and colour all come from setTitleColor.
			setTitleColor(holder.tvSubject, studyFileChild.getSubjectName());
			holder.tvChapter.setText(studyFileChild.getCatalogName());
			// Both dates default to the no-data text and are replaced only when the child supplies
			// a non-empty value.
			String startTime = resources.getString(R.string.no_data);
			String finishTime = resources.getString(R.string.no_data);

			// The stored yyyy-MM-dd value is parsed by Tool.stringToDate and rewritten by
			// Tool.dateToString into the display pattern with year, month and day characters.
			if (!TextUtils.isEmpty(studyFileChild.getStartTime())) {
				startTime = Tool.dateToString(Tool.stringToDate(
						studyFileChild.getStartTime(), "yyyy-MM-dd"),
						"yyyy年MM月dd日");
			}

			if (!TextUtils.isEmpty(studyFileChild.getFinishTime())) {
				finishTime = Tool.dateToString(Tool.stringToDate(
						studyFileChild.getFinishTime(), "yyyy-MM-dd"),
						"yyyy年MM月dd日");
			}

			holder.tvReleaseTime.setText(startTime);

			// Each branch sets the background, the icon and the finish-time visibility together,
			// because the row may be recycled from a child in another state and would otherwise
			// keep its old badge.
			String stateString = studyFileChild.getState();

			// This text is used for code "0", for an unknown code and for an empty or null code;
			// only codes "1" and "2" replace it.
			String stateStr = resources.getString(R.string.study_file_not_study);

			if (!TextUtils.isEmpty(stateString)) {
				if (stateString.equals("0")) {
					stateStr = resources.getString(R.string.study_file_not_study);
					holder.llState
							.setBackgroundResource(R.drawable.shape_not_start);
					holder.tvState
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.ic_not_start,
									0, 0);
					// INVISIBLE rather than GONE keeps the finish-time row's space, so the row
					// height stays the same across states.
					holder.llFinishTime.setVisibility(View.INVISIBLE);
				} else if (stateString.equals("1")) {
					stateStr = resources
							.getString(R.string.study_file_not_finish);
					holder.llState
							.setBackgroundResource(R.drawable.shape_ongoing);
					holder.tvState
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.ic_ongoing,
									0, 0);
					holder.llFinishTime.setVisibility(View.INVISIBLE);
				} else if (stateString.equals("2")) {
					stateStr = resources
							.getString(R.string.study_file_finished);
					holder.llState
							.setBackgroundResource(R.drawable.shape_finished);
					holder.tvState
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.ic_finished,
									0, 0);
					holder.llFinishTime.setVisibility(View.VISIBLE);
					holder.tvFinishTime.setText(finishTime);
				} else {
					// An unrecognised code gets the not-started look but keeps the default text
					// set above.
					holder.llState
							.setBackgroundResource(R.drawable.shape_not_start);
					holder.tvState
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.ic_not_start,
									0, 0);
					holder.llFinishTime.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.llState
						.setBackgroundResource(R.drawable.shape_not_start);
				holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_not_start, 0, 0);
				holder.llFinishTime.setVisibility(View.INVISIBLE);
			}
			holder.tvState.setText(stateStr);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so item click listeners on the list fire for children.
		return true;
	}

	/**
	 * Shows a cleaned subject name on the badge and picks its background drawable and text colour
	 * from a fixed set of subject names; any other name gets the shared "other" style.
	 */
	private void setTitleColor(TextView titleText, String subjectName) {
		Resources resources = mContext.getResources();
		// keep only the last "&"-separated part, without any bracketed suffix
		if (!TextUtils.isEmpty(subjectName) && subjectName.contains("&")) {
			// Example: "X&Y（Z）" splits into "X" and "Y（Z）", the last part is kept, and cutting at
			// the full-width bracket leaves "Y". A name without "&" is used whole, brackets
			// included.
			String[] strings = subjectName.split("&");
			subjectName = strings[strings.length - 1];
			// The full-width bracket is checked first, so when both kinds appear only the
			// full-width one decides where the name is cut.
			if (subjectName.contains("（")) {
				int end = subjectName.indexOf("（");
				subjectName = subjectName.substring(0, end);
			} else if (subjectName.contains("(")) {
				int end = subjectName.indexOf("(");
				subjectName = subjectName.substring(0, end);
			} 
		}
		// The cleaned name is written before the style check; for a null or empty name the else
		// branch below overwrites it with a fixed fallback label.
		titleText.setText(subjectName);
		if (titleText != null && subjectName != null
				&& !TextUtils.isEmpty(subjectName)) {
			// Matching uses exact string equality, so a name with a leftover space or other extra
			// characters falls to the default style.
			if (subjectName.equals("语文")) {
				titleText
						.setBackgroundResource(R.drawable.subject_yuwen_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_yuwen));
			} else if (subjectName.equals("数学")) {
				titleText
						.setBackgroundResource(R.drawable.subject_shuxue_bg_rectangle_drawable);
				titleText.setTextColor(resources
						.getColor(R.color.color_shuxue));
			} else if (subjectName.equals("英语")) {
				titleText
						.setBackgroundResource(R.drawable.subject_yingyu_bg_rectangle_drawable);
				titleText.setTextColor(resources
						.getColor(R.color.color_yingyu));
			} else if (subjectName.equals("政治")) {
				titleText
						.setBackgroundResource(R.drawable.subject_zhengzhi_bg_rectangle_drawable);
				titleText.setTextColor(resources
						.getColor(R.color.color_zhengzhi));
			} else if (subjectName.equals("体育")) {
				titleText
						.setBackgroundResource(R.drawable.subject_tiyu_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_tiyu));
			} else if (subjectName.equals("物理")) {
				titleText
						.setBackgroundResource(R.drawable.subject_wuli_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_wuli));
			} else if (subjectName.equals("生物")) {
				titleText
						.setBackgroundResource(R.drawable.subject_shengwu_bg_rectangle_drawable);
				titleText
						.setTextColor(resources.getColor(R.color.color_shengwu));
			} else if (subjectName.equals("思想品德")) {
				titleText
						.setBackgroundResource(R.drawable.subject_sixiangpinde_bg_rectangle_drawable);
				titleText.setTextColor(resources
						.getColor(R.color.color_sixiangpinde));
			} else if (subjectName.equals("化学")) {
				titleText
						.setBackgroundResource(R.drawable.subject_huaxue_bg_rectangle_drawable);
				titleText
						.setTextColor(resources.getColor(R.color.color_huaxue));
			} else if (subjectName.equals("科学")) {
				titleText
						.setBackgroundResource(R.drawable.subject_kexue_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_kexue));
			} else if (subjectName.equals("地理")) {
				titleText
						.setBackgroundResource(R.drawable.subject_dili_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_dili));
			} else if (subjectName.equals("音乐")) {
				titleText
						.setBackgroundResource(R.drawable.subject_yinyue_bg_rectangle_drawable);
				titleText
						.setTextColor(resources.getColor(R.color.color_yinyue));
			} else if (subjectName.equals("美术")) {
				titleText
						.setBackgroundResource(R.drawable.subject_meishu_bg_rectangle_drawable);
				titleText
						.setTextColor(resources.getColor(R.color.color_meishu));
			} else if (subjectName.equals("信息技术")) {
				titleText
						.setBackgroundResource(R.drawable.subject_xinxijishu_bg_rectangle_drawable);
				titleText.setTextColor(resources
						.getColor(R.color.color_xinxijishu));
			} else if (subjectName.equals("历史")) {
				titleText
						.setBackgroundResource(R.drawable.subject_lishi_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_lishi));
			}

			else if (subjectName.equals("综合实践")) {
				titleText
						.setBackgroundResource(R.drawable.subject_zongheshijian_bg_rectangle_drawable);
				titleText.setTextColor(resources
						.getColor(R.color.color_zongheshijian));
			} else {
				// A non-empty name outside the list keeps its own text but takes the shared
				// "other" background and colour.
				titleText
						.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
				titleText.setTextColor(resources.getColor(R.color.color_other));
			}
		} else {
			// Null or empty names, including one left empty after its bracketed part is cut (as in
			// "X&（Z）"), show a fixed fallback label with the "other" style.
			titleText.setText("其它");
			titleText
					.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
			titleText.setTextColor(resources.getColor(R.color.color_other));
		}

	}

	/**
	 * Caches the group row's views in the row tag so that reuse avoids repeated lookups.
	 */
	class GroupHolder {
		private TextView tvTime;
		private ImageView ivTimePoint;
	}

	/**
	 * Caches every view of a child row; the holder is stored as the row's tag when the row is
	 * first inflated.
	 */
	class ChildHolder {
		private TextView tvState, tvTitle, tvSubject, tvChapter, tvReleaseTime,
				tvFinishTime;
		private TextView tvType;
		private TextView tvDownloadStateText;
		private LinearLayout llState, llReleaseTime, llFinishTime;

	}

}
