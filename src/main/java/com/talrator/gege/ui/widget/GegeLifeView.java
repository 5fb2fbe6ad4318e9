/*
 * Shows three recommendation images that each open their own URL when tapped, plus two service
 * containers sized from the screen width. initViews inflates the layout, binds fields through
 * ButterKnife and sets the sizes. setRecommendData then fills the images and URLs from a
 * GegeLifeModel.DataBean, and onClick reads those URLs and logs a named analytics event. Tapping
 * an image whose URL is empty or not yet set does nothing, so the images do not respond until data
 * arrives.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.GegeLifeModel;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UIHelper;

import java.util.List;

/**
 * @描述 鸽格生活
 */
public class GegeLifeView extends LinearLayout {

	private static final String TAG="GegeLifeView";

	/**
	 * Set by setRecommendData and read by onClick; null when the matching list was empty or
	 * absent.
	 */
	private String recommendUrl1;
	private String recommendUrl2;
	private String recommendUrl3;

	@Bind(R.id.recommend_1)
	ImageView mRecommend1;
	@Bind(R.id.recommend_2)
	ImageView mRecommend2;
	@Bind(R.id.recommend_3)
	ImageView mRecommend3;

	@Bind(R.id.service_root)
	LinearLayout mServiceRootView;
	@Bind(R.id.service2_root)
	LinearLayout mService2RootView;

	public GegeLifeView(Context context) {
		super(context);
		initViews();
	}

	public GegeLifeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.custom_gege_life, this, true);
		// Binding has to follow inflation, since the bound ids exist only in the inflated layout.
		ButterKnife.bind(this);

		// Scales a 550-unit height from a 768-wide reference to the real screen width; for
		// example, a 1080 px screen gives 1080 / 768 * 550 = 773 px.
		int serviceHight = (int) (ViewUtil.getScreenWidth() / 768f * SERVICE_HEIGHT_RATIO);
		// Editing the params in place is enough here because this runs in the constructor, before
		// the first layout.
		mServiceRootView.getLayoutParams().height = serviceHight;
		// Keeps the 550:300 proportion: with a height of 773, the width is 773 / 550 * 300 = 421
		// px.
		int service2Width = (int) (serviceHight / (float)SERVICE_HEIGHT_RATIO * SERVICE2_WIDTH_RATIO);
		MGLogUtil.log(TAG,"service2Width://"+ service2Width);
		mService2RootView.getLayoutParams().width =  service2Width;
	}

	@OnClick({R.id.gege_life, R.id.recommend_1, R.id.recommend_2, R.id.recommend_3})
	public void onClick(View view) {
		// gege_life is routed to this handler but has no case, so its clicks reach default and do
		// nothing.
		switch (view.getId()) {
			case R.id.recommend_1:
				if (!TextUtils.isEmpty(recommendUrl1)) {
					UIHelper.openUrl(getContext(),recommendUrl1);
					UmengUtil.onEvent(getContext(), "RecommendBannerLeft");
				}
				break;
			case R.id.recommend_2:
				if (!TextUtils.isEmpty(recommendUrl2)) {
					UIHelper.openUrl(getContext(),recommendUrl2);
					UmengUtil.onEvent(getContext(), "RecommendBannerRightTop");
				}
				break;
			case R.id.recommend_3:
				if (!TextUtils.isEmpty(recommendUrl3)) {
					UIHelper.openUrl(getContext(),recommendUrl3);
					UmengUtil.onEvent(getContext(), "RecommendBannerRightBottom");
				}
			default:
				break;

		}
	}

	/**
	 * Only the first entry of each list is used; a null or empty list resets that slot to the
	 * placeholder and clears its URL, so an earlier link cannot open. data itself must be
	 * non-null.
	 */
	public void setRecommendData(GegeLifeModel.DataBean data) {
		List<GegeLifeModel.DataBean.Recommendfuwu1Bean> rec1 = data.getRecommendfuwu1();
		List<GegeLifeModel.DataBean.Recommendfuwu2Bean> rec2 = data.getRecommendfuwu2();
		List<GegeLifeModel.DataBean.Recommendfuwu3Bean> rec3 = data.getRecommendfuwu3();

		if (rec1 != null && rec1.size() > 0) {
			recommendUrl1 = rec1.get(0).getUrl();
			loadRecommendImage(rec1.get(0).getImage(), mRecommend1);
		} else {
			mRecommend1.setImageResource(R.drawable.load_img_dark_bg);
			recommendUrl1 = null;
		}

		if (rec2 != null && rec2.size() > 0) {
			recommendUrl2 = rec2.get(0).getUrl();
			loadRecommendImage(rec2.get(0).getImage(), mRecommend2);
		} else {
			mRecommend2.setImageResource(R.drawable.load_img_dark_bg);
			recommendUrl2 = null;
		}

		if (rec3 != null && rec3.size() > 0) {
			recommendUrl3 = rec3.get(0).getUrl();
			loadRecommendImage(rec3.get(0).getImage(), mRecommend3);
		} else {
			mRecommend3.setImageResource(R.drawable.load_img_dark_bg);
			recommendUrl3 = null;
		}

	}

	/**
	 * An empty image URL leaves the target's current image unchanged, so a slot that has a link
	 * but no image keeps whatever it showed before.
	 */
	private void loadRecommendImage(String url, ImageView target) {
		if (!TextUtils.isEmpty(url)) {
			MGImageLoader.displayImage(target, ImageLoaderUtils.getImageBaseUrl(url), R.drawable.load_img_dark_bg);
		}
	}

	/**
	 * Height and width of the service areas, in units of a 768-wide reference screen; initViews
	 * scales them to the real screen width.
	 */
	public static final int SERVICE_HEIGHT_RATIO=550;
	public static final int SERVICE2_WIDTH_RATIO=300;
}
