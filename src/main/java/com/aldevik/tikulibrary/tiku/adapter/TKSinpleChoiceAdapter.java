package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;

import java.util.ArrayList;

/**
 * Option list of a single-choice question while it is answered: the picked option shows selected.
 */
public class TKSinpleChoiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private float mFontSize;
	private ArrayList<String> mAnswerList;
	private ArrayList<Integer> mUserAnswerList;
	private String imageCachePath;

	public TKSinpleChoiceAdapter(Context context, float fontSize, ArrayList<String> answerList,
			ArrayList<Integer> userAnswerList, String imageCachePath) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFontSize = fontSize;
		mAnswerList = answerList;
		mUserAnswerList = userAnswerList;
		this.imageCachePath = imageCachePath;
	}

	@Override
	public int getCount() {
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
		View itemView = mInflater.inflate(R.layout.tk_item_sinplechoice_answer_layout, null);
		TKCommonUtil.resetBackgroundDrawable(itemView, mUserAnswerList != null && mUserAnswerList.contains(position)
				? R.drawable.tk_radio_selected : R.drawable.tk_radio_unselected);
		UbbView choiceValueView = (UbbView) itemView.findViewById(R.id.tk_choice_value_ubbview);
		String answerString = mAnswerList.get(position);
		if (answerString != null) {
			choiceValueView.setFontSize(mFontSize);
			choiceValueView.setText(UbbHtml.fromHtml(answerString,
					new UbbImageGetter(mContext, answerString, choiceValueView, imageCachePath), null));
		}
		return itemView;
	}
}
