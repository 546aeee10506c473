/*
 * Renders a flat list of study-file items, each row showing the file name, a coloured subject tag,
 * a release date and a state badge, plus a finish date in one state. setData swaps in the caller's
 * list and refreshes the list. getView reuses rows through ChildHolder and rewrites every
 * state-dependent view on each bind, so no styling is left over from a recycled row. setTitleColor
 * cuts the raw subject name down to a short label and picks the matching background and text
 * colour.
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.utils.Tool;

import java.util.ArrayList;

/**
 * 课程资料（二级列表）SectionContentListAdapter
 *
 */
public class SectionContentListAdapter extends BaseAdapter {

	/**上下文*/
	private Context mContext;
	/**文件项列表*/
	private ArrayList<StudyFileChild> studyFileChildren = new ArrayList<>();
	/**布局填充器*/
	private LayoutInflater inflater;
	
	public SectionContentListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/** 设置数据源 */
	public void setData(ArrayList<StudyFileChild> studyFileChildren) {
		// Keeps the caller's list itself, not a copy, so later changes to that list appear after
		// the next refresh.
		this.studyFileChildren = studyFileChildren;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return studyFileChildren.size();
	}

	@Override
	public Object getItem(int position) {
		return studyFileChildren.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**二级列表使用的工具Holder类*/
	class ChildHolder {
		/**子项时间轴视图*/
		private View timeLineView;
		/**学科名称*/
		private TextView tvSubject;
		/**文件类型*/
		private TextView tvType;
		/**子项标题*/
		private TextView tvTitle;
		/**子项所属章节名称*/
		private TextView tvChapter;
		/**发布时间*/
		private LinearLayout llReleaseTime;
		/**发布时间文本*/
		private TextView tvReleaseTime;
		/**状态*/
		private LinearLayout llState;
		/**文本状态*/
		private TextView tvState;
		/**下载状态文本*/
		private TextView tvDownloadStateText;
		/**展示文件完成时间*/
		private LinearLayout llFinishTime;
		/**展示文件完成时间文本*/
		private TextView tvFinishTime;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder holder;
		// Views are looked up once when a row is inflated and kept in the tag; recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_study_file_list_time_child,
					null);
			holder.timeLineView = convertView.findViewById(R.id.timeLineView);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvSubject=(TextView)convertView.findViewById(R.id.tvSubject);
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapter);
			holder.llReleaseTime = (LinearLayout) convertView.findViewById(R.id.llReleaseTime);
			holder.tvReleaseTime = (TextView) convertView.findViewById(R.id.tvReleaseTime);
			holder.llFinishTime = (LinearLayout) convertView.findViewById(R.id.llFinishTime);
			holder.tvFinishTime = (TextView) convertView.findViewById(R.id.tvFinishTime);
			holder.tvDownloadStateText = (TextView) convertView
					.findViewById(R.id.tv_download_state_textview);
			holder.llState = (LinearLayout) convertView.findViewById(R.id.llState);
			holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		StudyFileChild childItem = studyFileChildren.get(position);
		if(childItem != null)
		{
			Resources res = mContext.getResources();
			// The timeline and chapter views are hidden for every row in this list.
			holder.timeLineView.setVisibility(View.GONE);
			holder.tvChapter.setVisibility(View.GONE);
			holder.tvTitle.setText(childItem.getName());
			setTitleColor(holder.tvSubject,childItem.getSubjectName());
			// Both dates default to the no_data text; a non-empty value is read with the pattern
			// yyyy-MM-dd and written with the pattern yyyy年MM月dd日 through Tool.
			String releaseTime = res.getString(R.string.no_data);
			String finishTime = res.getString(R.string.no_data);
			if(!TextUtils.isEmpty(childItem.getStartTime())){
				releaseTime = Tool.dateToString(Tool.stringToDate(childItem.getStartTime(), "yyyy-MM-dd"), "yyyy年MM月dd日");
			}
			if (!TextUtils.isEmpty(childItem.getFinishTime())) {
				finishTime = Tool.dateToString(
						Tool.stringToDate(childItem.getFinishTime(),
								"yyyy-MM-dd"), "yyyy年MM月dd日");
			}
			holder.tvReleaseTime.setText(releaseTime);
			// State code "0" uses the study_file_not_study text, "1" uses study_file_not_finish
			// and "2" uses study_file_finished. Each code sets the label, the llState background
			// and the top icon of tvState. Only "2" shows the finish date; every other case hides
			// it with INVISIBLE, which keeps its space in the layout.
			String stateInfo = childItem.getState();
			String stateString = res.getString(R.string.study_file_not_study);
			if (!TextUtils.isEmpty(stateInfo)) {
				if (stateInfo.equals("0")) {
					stateString = res.getString(R.string.study_file_not_study);
					holder.llState.setBackgroundResource(R.drawable.shape_not_start);
					holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.ic_not_start, 0, 0);
					holder.llFinishTime.setVisibility(View.INVISIBLE);
				} else if (stateInfo.equals("1")) {
					stateString = res.getString(R.string.study_file_not_finish);
					holder.llState.setBackgroundResource(R.drawable.shape_ongoing);
					holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.ic_ongoing, 0, 0);
					holder.llFinishTime.setVisibility(View.INVISIBLE);
				} else if (stateInfo.equals("2")) {						
					stateString = res.getString(R.string.study_file_finished);
					holder.llState.setBackgroundResource(R.drawable.shape_finished);
					holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.ic_finished, 0, 0);
					holder.llFinishTime.setVisibility(View.VISIBLE);
					holder.tvFinishTime.setText(finishTime);
				} else {
					// An unrecognised code gets the not-start styling, and stateString keeps its
					// study_file_not_study default.
					holder.llState.setBackgroundResource(R.drawable.shape_not_start);
					holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.ic_not_start, 0, 0);
					holder.llFinishTime.setVisibility(View.INVISIBLE);
				}
			}else{
				// A null or empty state is styled the same as code "0".
				holder.llState.setBackgroundResource(R.drawable.shape_not_start);
				holder.tvState.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_not_start, 0, 0);
				holder.llFinishTime.setVisibility(View.INVISIBLE);
			}
			// A single setText after the branches covers every case, including the default text.
			holder.tvState.setText(stateString);
		}
		return convertView;
	}

	//根据Title设置对应的背景颜色
	private void setTitleColor(TextView titleText,String subjectName){
		// Only a name that contains "&" is trimmed: the part after the last "&" is kept, then cut
		// at the first full-width "（", or if there is none, at the first "(". Example:
		// "初中&数学（人教版）" splits into ["初中", "数学（人教版）"], keeps the second part and cuts it to "数学". A
		// name without "&" is used whole, brackets included.
		Resources res=mContext.getResources();
		// This label is shown when the subject name is null or empty.
		String type="其它";
		if(!TextUtils.isEmpty(subjectName)&&subjectName.contains("&")){
			String []strings=subjectName.split("&");
			subjectName=strings[strings.length-1];
			if(subjectName.contains("（")){
				int index=subjectName.indexOf("（");
				subjectName=subjectName.substring(0, index);
			}
			else if(subjectName.contains("(")){
				int index=subjectName.indexOf("(");
				subjectName=subjectName.substring(0, index);
			}
		}
		// The label is set before the check below; for a null or empty name it is then replaced
		// with type.
		titleText.setText(subjectName);
		// Each known subject name selects its own background drawable and text colour. Any other
		// non-empty name gets the others style; this includes a name without "&" that still
		// carries a bracket suffix, because such a name never equals a plain subject.
		if(titleText != null && subjectName != null && !TextUtils.isEmpty(subjectName))
		{
			if(subjectName.equals("语文")){
				titleText.setBackgroundResource(R.drawable.subject_yuwen_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_yuwen));
			}else if(subjectName.equals("数学")){
				titleText.setBackgroundResource(R.drawable.subject_shuxue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_shuxue));
			}else if(subjectName.equals("英语")){
				titleText.setBackgroundResource(R.drawable.subject_yingyu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_yingyu));
			}else if(subjectName.equals("政治")){
				titleText.setBackgroundResource(R.drawable.subject_zhengzhi_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_zhengzhi));
			}else if(subjectName.equals("体育")){
				titleText.setBackgroundResource(R.drawable.subject_tiyu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_tiyu));
			}else if(subjectName.equals("物理")){
				titleText.setBackgroundResource(R.drawable.subject_wuli_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_wuli));
			}else if(subjectName.equals("生物")){
				titleText.setBackgroundResource(R.drawable.subject_shengwu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_shengwu));
			}else if(subjectName.equals("思想品德")){
				titleText.setBackgroundResource(R.drawable.subject_sixiangpinde_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_sixiangpinde));
			}else if(subjectName.equals("化学")){
				titleText.setBackgroundResource(R.drawable.subject_huaxue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_huaxue));
			}else if(subjectName.equals("科学")){
				titleText.setBackgroundResource(R.drawable.subject_kexue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_kexue));
			}else if(subjectName.equals("地理")){
				titleText.setBackgroundResource(R.drawable.subject_dili_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_dili));
			}else if(subjectName.equals("音乐")){
				titleText.setBackgroundResource(R.drawable.subject_yinyue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_yinyue));
			}else if(subjectName.equals("美术")){
				titleText.setBackgroundResource(R.drawable.subject_meishu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_meishu));
			}else if(subjectName.equals("信息技术")){
				titleText.setBackgroundResource(R.drawable.subject_xinxijishu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_xinxijishu));
			}else if(subjectName.equals("历史")){
				titleText.setBackgroundResource(R.drawable.subject_lishi_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_lishi));
			}else if(subjectName.equals("综合实践")){
				titleText.setBackgroundResource(R.drawable.subject_zongheshijian_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_zongheshijian));
			}else{
				titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_other));
			}
		}
		else
		{
			titleText.setText(type);
			titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
			titleText.setTextColor(res.getColor(R.color.color_other));
		}
	}
	
	
}
