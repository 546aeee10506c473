/*
 * Adapts a list of option strings for a read-only review screen: each row renders one option as
 * UBB/HTML text with images and gets a background that marks it as a correct option, the user's
 * wrong pick, or neither. A row's position is both the index into the option strings and the value
 * looked up in the user and correct answer lists, so those lists must hold zero-based option
 * indices. Font size, answer state and the lists are set at construction, and nothing here changes
 * them afterwards.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.qystudent.R;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;

import java.util.ArrayList;

public class TKSinpleChoiceResolutionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private float mFontSize = 0;
	private ArrayList<String> mAnswerList;
	private Context mContext;
	/**
	 * Zero-based indices of the options the user picked; may be null, which getView treats as no
	 * pick.
	 */
	private ArrayList<Integer> mUserAnswerList;
	private ArrayList<Integer> mCorrectAnswerList;
	/**
	 * One of the AnswerState constants; it picks the marking branch that getView uses for every
	 * row.
	 */
	private int mAnswerState;
	private String imageCachePath;
	
	private class ViewHolder {
		public UbbView choiceValueView;
	}

	public TKSinpleChoiceResolutionAdapter(Context context, float fontSize, ArrayList<String> answerList, ArrayList<Integer> userAnswerList,
			ArrayList<Integer> correctAnswerList, int answerState,
			String imageCachePath) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFontSize = fontSize;
		mAnswerList = answerList;
		mUserAnswerList = userAnswerList;
		mCorrectAnswerList = correctAnswerList;
		mAnswerState = answerState;
		this.imageCachePath = imageCachePath;
	}

	@Override
	public int getCount() {
		// A null option list gives zero rows, so getView, which reads the list without a null
		// check, is not reached for it.
		return mAnswerList != null ? mAnswerList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.tk_item_sinplechoice_answer_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.choiceValueView = (UbbView) convertView.findViewById(R.id.tk_choice_value_ubbview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets a background because a recycled row would otherwise keep the marking
		// of the option it showed before. In the wrong state the correct mark wins over the user's
		// pick: with correct {1} and user picks {2}, row 1 is right, row 2 wrong and the rest
		// unselected.
		switch (mAnswerState) {
		case TKConstant.AnswerState.ANSWERSTATE_WRONG:
			if (mCorrectAnswerList !=null && mCorrectAnswerList.contains(position)) {
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_right);
			}else if(mUserAnswerList !=null && mUserAnswerList.contains(position)){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_wrong);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
			}
			break;
		// In these states only correct options are marked; the user's picks are not shown.
		case TKConstant.AnswerState.ANSWERSTATE_RIGHT:
		case TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER:
		case TKConstant.AnswerState.ANSWERSTATE_NOANSWER:
			if (mCorrectAnswerList !=null && mCorrectAnswerList.contains(position)) {
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_right);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
			}
			break;
		default:
			TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
		}

		String answerString = mAnswerList.get(position);
		// For a null option the row's text, font size and image listener are left as they were.
		if(answerString !=null){
			// A new image getter is made on each bind and aimed at this row's view, so images load
			// into the row that now shows this option.
			UbbImageGetter mUbbImageGetter = new UbbImageGetter(mContext, answerString, viewHolder.choiceValueView, imageCachePath);
			viewHolder.choiceValueView.setFontSize(mFontSize);
			viewHolder.choiceValueView.setText(UbbHtml.fromHtml(answerString, mUbbImageGetter, null));
			viewHolder.choiceValueView.setOnUbbImageClickListener(new UbbView.UbbImageClickListener() {
				
				@Override
				public void onClick(String path) {
					Toast.makeText(mContext, "click image", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return convertView;
	}
	
}
