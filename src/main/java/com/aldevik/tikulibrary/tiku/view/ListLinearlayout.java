package com.aldevik.tikulibrary.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical list that holds one child per adapter item, in order, so that child i is option i,
 * and reports taps on them.
 */
public class ListLinearlayout extends LinearLayout {
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onclick(ViewGroup parentview, View clickView, int position);
    }

    public ListLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The orientation is always vertical, so child i sits below child i-1.
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Old children are removed first, so calling setAdapter again replaces the list rather
        // than adding to it.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied into a final local, so each listener keeps its own position.
            final int position = i;
            // convertView is always null, so each row is new. Later changes to the adapter do not
            // show until setAdapter is called again.
            View itemView = adapter.getView(i, null, this);
            // The listener is read at the tap, since it may be set after the adapter.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onclick(ListLinearlayout.this, view, position);
                    }
                }
            });
            addView(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
