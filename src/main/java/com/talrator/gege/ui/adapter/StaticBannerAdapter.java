/*
 * Shows one banner image as a single, non-looping pager page. setBanner stores the entry and
 * refreshes the pager, getCount reports one page only while an entry is set, and getView builds
 * that page as an ImageView whose image comes from the entry and whose tap opens the entry's URL
 * through UIHelper.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.BeanBanner;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.helper.UIHelper;

/**
 * 静态的横幅adapter
 */
public class StaticBannerAdapter extends StaticPagerAdapter {
    private Context context;
    private BeanBanner.DataEntity.RecommendbannersEntity banner;

    public StaticBannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One page when a banner is set, none when it is null, so getView is only asked for a page
        // after setBanner received a non-null entry.
        return banner == null ? 0 : 1;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // position is ignored, since there is only ever the one banner.
        String imageUrl = banner.getImage();
        // bg_banner serves both as the image for an empty URL and as the drawable passed to the
        // loader with a real URL.
        if (TextUtils.isEmpty(imageUrl)) imageView.setImageResource(R.drawable.bg_banner);
        else MGImageLoader.displayImage(imageView, ImageLoaderUtils.getImageBaseUrl(imageUrl), R.drawable.bg_banner);
        final String url = banner.getUrl();
        // Without a link the image gets no click listener and stays inert.
        if (!TextUtils.isEmpty(url))
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.openUrl(context, url);
                }
            });
        // CENTER_CROP fills the page while keeping the aspect ratio, cutting off whatever
        // overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public void setBanner(BeanBanner.DataEntity.RecommendbannersEntity banner) {
        // Passing null removes the page, as getCount then returns 0.
        this.banner = banner;
        notifyDataSetChanged();
    }
}
