/*
 * Supplies the four-page intro pager; each page shows one guide image, a skip button on every page
 * but the last, and a begin button only on the last. Both buttons start LoginActivity and finish
 * the host activity. instantiateItem reuses the container's child at the page index if there is
 * one, otherwise it builds the page with getView and appends it, and destroyItem leaves pages in
 * place.
 */
package com.talrator.gege.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mglibrary.util.MGAppUtil;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.talrator.gege.R;
import com.talrator.gege.ui.view.impl.LoginActivity;

/**
 * 滚动条的adapter
 */
public class GuideViewPagerAdapter extends StaticPagerAdapter {

	private static final int[] GUIDE_IMAGES = new int[]{
			R.drawable.guid_0,
			R.drawable.guid_1,
			R.drawable.guid_2,
			R.drawable.guid_3
	};
	/**
	 * 最后一页的index
	 */
	private int lastPageIndex = 3;

	private Activity activity;

	public GuideViewPagerAdapter(Activity activity) {
		this.activity = activity;
	}


	@Override
	public int getCount() {
		return GUIDE_IMAGES.length;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public View getView(ViewGroup container, int position) {

		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide, null);
		ImageView bgImg = view.findViewById(R.id.img_guide_bg);
		bgImg.setBackgroundResource(GUIDE_IMAGES[position]);

		ImageView skip = view.findViewById(R.id.img_skip);
		skip.setVisibility(position == lastPageIndex ? View.GONE : View.VISIBLE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enterLogin();
			}
		});
		ImageView begin = view.findViewById(R.id.img_begin);
		begin.setVisibility(position == lastPageIndex ? View.VISIBLE : View.GONE);
		begin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enterLogin();
			}
		});
		return view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are looked up by child index, which matches the page index only while pages are
		// added in order 0, 1, 2, 3 and none are removed.
		View view = container.getChildAt(position);
		if (view == null) {
			view = getView(container, position);
			container.addView(view);
		}
		onBind(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Finishing the activity after starting login takes the guide off the back stack, so Back from
	 * login does not return to it.
	 */
	private void enterLogin(){
		MGAppUtil.startActivity(activity,LoginActivity.class);
		activity.finish();
	}

}
