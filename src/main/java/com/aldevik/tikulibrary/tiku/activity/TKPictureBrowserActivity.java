/*
 * Pages through the picture paths passed in "urls", starting at "position". In browse mode 2 a
 * delete button removes the current picture and rebuilds the pager. Whatever way the screen
 * closes, finish() hands the remaining list back as the "urls" result.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPictureGridAdapter;

import java.util.ArrayList;

/**
 * 图片浏览：browse_mode为2时可删除图片
 *
 */
public class TKPictureBrowserActivity extends Activity {

	private ArrayList<String> urls;
	private ViewPager pager;
	private TextView indexTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_picture_browser_layout);

		// A copy, so that deleting here leaves the caller's list as it was.
		ArrayList<String> given = getIntent().getStringArrayListExtra("urls");
		urls = given == null ? new ArrayList<String>() : new ArrayList<String>(given);

		pager = (ViewPager) findViewById(R.id.tk_picture_browser_pager);
		indexTextView = (TextView) findViewById(R.id.tk_picture_browser_index_textview);
		View deleteButton = findViewById(R.id.tk_picture_browser_delete_btn);
		// The mode defaults to 1, and any value but 2 hides the delete button.
		if (getIntent().getIntExtra("browse_mode", 1) != 2)
			deleteButton.setVisibility(View.GONE);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.tk_picture_browser_delete_btn) {
					int position = pager.getCurrentItem();
					// Guards the index before removing, then reshows from the same position, which
					// now holds the next picture.
					if (position < urls.size())
						urls.remove(position);
					showPictures(position);
				} else {
					finish();
				}
			}
		};
		deleteButton.setOnClickListener(clickListener);
		findViewById(R.id.tk_picture_browser_back_btn).setOnClickListener(clickListener);
		// Keeps the "current/total" label in step with swipes; showPictures sets it itself, since
		// a jump without animation may not report a page change.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexTextView.setText((position + 1) + "/" + urls.size());
			}
		});

		showPictures(getIntent().getIntExtra("position", 0));
	}

	/**
	 * Shows the pictures from the given one on (the last one when it is past the end); with none
	 * left the browser closes.
	 */
	private void showPictures(int position) {
		if (urls.isEmpty()) {
			finish();
			return;
		}
		// Clamps into range: with 3 pictures, position 5 shows the third and -1 shows the first;
		// after the last of 3 is deleted, position 2 becomes 1.
		position = Math.max(0, Math.min(position, urls.size() - 1));
		// A new adapter for each change makes the pager rebuild every page from the current list.
		pager.setAdapter(new PicturePagerAdapter());
		pager.setCurrentItem(position, false);
		indexTextView.setText((position + 1) + "/" + urls.size());
	}

	/**
	 * The caller replaces its pictures with the ones returned, so they are returned on every way
	 * out (back button, back key, last picture deleted).
	 */
	@Override
	public void finish() {
		// Always RESULT_OK, even when nothing was deleted.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("urls", urls));
		super.finish();
	}

	private class PicturePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView filled by TKExamPictureGridAdapter.showPicture and
			// removed again in destroyItem.
			ImageView imageView = new ImageView(TKPictureBrowserActivity.this);
			TKExamPictureGridAdapter.showPicture(TKPictureBrowserActivity.this, urls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
