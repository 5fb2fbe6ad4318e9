/*
 * Shows a looping image banner built from a list of recommendation entries, one ImageView page per
 * entry. setRecommends stores the caller's list and asks the pager to refresh, and the
 * RollPagerView base then asks getRealCount for the number of pages and getView for each page.
 * Each page loads the entry's image, or a built-in drawable when the image URL is empty, and opens
 * the entry's link through UIHelper when tapped.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.GegeLifeModel;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.helper.UIHelper;

import java.util.List;

public class LoopBannerAdapter extends LoopPagerAdapter {
    private static final String tag = "LoopBannerAdapter";

    /**
     * Holds the caller's own list, since setRecommends keeps the reference without copying it;
     * null means no pages.
     */
    List<GegeLifeModel.DataBean.RecommendrecommendsBean> recommends;
    private Context context;

    public List<GegeLifeModel.DataBean.RecommendrecommendsBean> getRecommends() {
        return recommends;
    }

    public LoopBannerAdapter(RollPagerView viewPager, Context context) {
        super(viewPager);
        this.context = context;
    }

    @Override
    protected int getRealCount() {
        // Returns 0 while no list has been set, so the pager shows no pages instead of indexing a
        // null list.
        return recommends == null ? 0 : recommends.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // position is used directly as an index into recommends, so it must lie in
        // 0..getRealCount()-1.
        GegeLifeModel.DataBean.RecommendrecommendsBean  recommend = recommends.get(position);
        String imageUrl = recommend.getImage();
        // An empty or null image URL falls back to ic_home_banner; otherwise the URL is expanded
        // by ImageLoaderUtils.getImageBaseUrl and loaded together with load_img_dark_bg.
        if (TextUtils.isEmpty(imageUrl)) imageView.setImageResource(R.drawable.ic_home_banner);
        else MGImageLoader.displayImage(imageView, ImageLoaderUtils.getImageBaseUrl(imageUrl), R.drawable.load_img_dark_bg);

        final String url = recommend.getUrl();
        // A listener is attached only for a non-empty link, so an entry without a URL gives a page
        // that does nothing when tapped.
        if (!TextUtils.isEmpty(url))
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.openUrl(context, url);
                }
            });

        // FIT_XY stretches the image to the page bounds, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public void setRecommends(List<GegeLifeModel.DataBean.RecommendrecommendsBean> recommends) {
        this.recommends = recommends;
        notifyDataSetChanged();
    }

    public void clear() {
        if (recommends != null) {
            // Empties the stored list in place, which is also the list the caller passed to
            // setRecommends.
            recommends.clear();
        }
    }
}
