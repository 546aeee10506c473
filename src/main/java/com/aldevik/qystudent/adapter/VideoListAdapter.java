/*
 * Binds a list of video entries to a grid whose cells show a thumbnail, a title and a studied
 * tick. setData swaps in the caller's list and redraws, and getView reads one entry per position
 * and loads its icon through ImageLoaderUtil. queryData stands apart from the view code: it looks
 * up a user's saved study records for one video URL through DataBaseTool. Nothing in the adapter
 * itself calls it.
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.StudyFileContentListChild;
import com.aldevik.qystudent.model.UserVideoRecord;
import com.aldevik.qystudent.utils.ImageLoaderUtil;
import com.aldevik.qystudent.utils.db.DataBaseTool;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Grid of videos with a tick mark on the ones already studied. The single-thread executor is not
 * used.
 */
public class VideoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Starts empty so getCount returns 0 before setData; afterwards it holds the caller's list
     * itself.
     */
    private ArrayList<StudyFileContentListChild.Data> data = new ArrayList<StudyFileContentListChild.Data>();

    public VideoListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<StudyFileContentListChild.Data> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new cell inflates its layout and finds its three views; a reused cell gets them
        // from the holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_video_grid_view, null);
            holder.ivTick = (ImageView) convertView.findViewById(R.id.ivTick);
            holder.ivVideoPic = (SelectableRoundedImageView) convertView.findViewById(R.id.ivVideoPic);
            holder.tvVideoTitle = (TextView) convertView.findViewById(R.id.tvVideoTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudyFileContentListChild.Data video = data.get(position);

        // A null or empty title shows the no-data text instead.
        if (TextUtils.isEmpty(video.getTitle())) {
            holder.tvVideoTitle.setText(mContext.getString(R.string.no_data_now));
        } else {
            holder.tvVideoTitle.setText(video.getTitle());
        }

        ImageLoaderUtil.getInstance(mContext).ImageLoader(video.getIconUrl(), holder.ivVideoPic, 0, 0);
        // The tick is switched both on and off because a reused cell may still show the tick of an
        // earlier video. The visibility check skips the setter when the state already matches, and
        // INVISIBLE keeps the tick's space in the layout.
        if (video.isStudied()) {
            if (holder.ivTick.getVisibility() != View.VISIBLE) {
                holder.ivTick.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.ivTick.getVisibility() == View.VISIBLE) {
                holder.ivTick.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;

    }

    class ViewHolder {
        private ImageView ivTick;
        private SelectableRoundedImageView ivVideoPic;
        private TextView tvVideoTitle;
    }

    /**
     * Returns the rows of the video study record table whose userId and url columns equal the
     * given values; a null or empty argument returns an empty list without touching the database.
     */
    public ArrayList<UserVideoRecord> queryData(String userId, String videoUrl) {
        ArrayList<UserVideoRecord> records = new ArrayList<UserVideoRecord>();
        if (TextUtils.isEmpty(userId)) {
            return records;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            return records;
        }
        // Column names and their values are passed as two parallel arrays, so userId pairs with
        // the first column and videoUrl with the second; the result is cast to ArrayList.
        records = (ArrayList<UserVideoRecord>) DataBaseTool.select(mContext, UserVideoRecord.class, false, "video_study_record_table", null,
                new String[]{"userId", "url"},
                new String[]{userId, videoUrl}, null, null, null);
        return records;
    }

}
