/*
 * Shows a swipeable series of guide images with a back button. ImagePagerAdapter holds a fixed
 * list of drawables and creates one ImageView per page when the ViewPager asks, using the activity
 * field as the view context; the pager removes each page again through destroyItem. The action bar
 * is styled and then hidden, so the layout's own back button and the system back key are the ways
 * out.
 */
package com.brametra.AST.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Main_Guide extends AppCompatActivity {

	CustomButton backButton;
	ViewPager guidePager;

	Main_Guide activity;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate so that the window and action bar are
		// built with it; getSupportActionBar below expects this theme to provide an action bar.
		setTheme(R.style.Theme_LEMP);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_guide);

		activity = this;

		// 커스텀 타이틀바 적용
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.mainpager_top_baricon);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.mainpager_top_barbg);
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().hide();

		guidePager = (ViewPager) findViewById(R.id.guide_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		guidePager.setAdapter(adapter);
		backButton = (CustomButton) findViewById(R.id.main_guide_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}


	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Page order follows this array: position 0 shows guide_07, then guide_02 through
		 * guide_05.
		 */
		private int[] guideImages = new int[] {
				R.drawable.guide_07,
				R.drawable.guide_02,
				R.drawable.guide_03,
				R.drawable.guide_04,
				R.drawable.guide_05,
		};

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added to the pager and also returned as the page key, which
			// isViewFromObject matches by identity.
			ImageView imageView = new ImageView(activity);
			imageView.setBackgroundResource(guideImages[position]);
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((ImageView) object);
		}

	}

}
