/*
 * Pages through a fixed set of guide images and shows an enter button only on the last page.
 * Tapping that button opens the login screen and finishes the guide, so pressing back does not
 * return to it.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.caldarex.goodteacher.base.BaseActivity;

/**
 * 第一次启动时的引导页，最后一页进入登入界面
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Both the page count and the last-page test come from this array's length: with three images,
	 * the button shows only at position 2.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.yd1, R.drawable.yd2, R.drawable.yd3 };
	private ViewPager pager;
	private Button enterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		pager = (ViewPager) findViewById(R.id.pager);
		enterButton = (Button) findViewById(R.id.btn);
		enterButton.setOnClickListener(this);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return GUIDE_IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new image view, stretched to fill the page, that is added to the
				// container and removed again in destroyItem. isViewFromObject works because the
				// view itself is returned as the page key.
				ImageView image = new ImageView(GuideActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(GUIDE_IMAGES[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				enterButton.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
}
