/*
 * Full-screen gallery that pages through photo paths or URLs passed in the intent, starting at a
 * given index and showing the current page out of the total in the title. PreviewPagerAdapter
 * builds each page as a zoomable PhotoView with a centred loading indicator; local files load
 * through MGImageLoader and remote ones through Glide. Long-pressing a remote photo remembers its
 * view and opens a save dialog. Once permission is granted, the bitmap is written to a file and
 * handed to a media scanner connection, which onDestroy disconnects. Tapping a photo, the back
 * icon or the root view leaves with a scale-out animation.
 */
package com.talrator.gege.ui.activity;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.android.mglibrary.util.MGToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talrator.gege.R;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.widget.HackyViewPager;
import com.talrator.gege.ui.widget.ProgressDialog;
import com.talrator.gege.ui.widget.TwoActionBottomDialog;
import com.talrator.gege.util.DownloadImageTask;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.MGMediaScannerConnectionClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewActivity extends BaseActivity {
    public static final String EXTRA_PHOTO_URLS = "PHOTO_URLS";
    public static final String EXTRA_PHOTO_POSITION = "PHOTO_POSITION";
    public static final String EXTRA_IS_LOCAL_PHOTO = "IS_LOCAL_PHOTO";

    @Bind(R.id.view_pager)
    HackyViewPager mViewPager;
    @Bind(R.id.txt_title)
    TextView mTxtTitle;

    /**
     * Null when the extra is absent; initViewPager then returns and the pager stays empty.
     */
    private ArrayList<String> photoUrls;

    private boolean isLocalPhoto;
    private ProgressDialog progressDialog;
    private MediaScannerConnection mediaScanner;
    /**
     * Set by showSaveDialog to the long-pressed page's view. saveCurrentImage reads its drawable,
     * so it must be set before notifyPermissionGranted runs.
     */
    private ImageView imageView;
    /**
     * Zero-based start page from the intent, also used for the first title.
     */
    private int position = 0;

    @Override
    protected void readIntentExtras() {
        photoUrls = getIntent().getStringArrayListExtra(EXTRA_PHOTO_URLS);
        position = getIntent().getIntExtra(EXTRA_PHOTO_POSITION, 0);
        isLocalPhoto = getIntent().getBooleanExtra(EXTRA_IS_LOCAL_PHOTO, false);
    }

    @Override
    protected void goBack() {
        super.goBack();
        // 0 gives no enter animation to the screen returning underneath, while this one scales
        // out.
        overridePendingTransition(0, R.anim.scale_out_to_bounds);
    }

    private void initViewPager() {
        if (photoUrls == null) {
            return;
        }
        // The title arguments are one-based. Index 2 of 7 photos passes 3 and 7 to the format
        // string.
        mTxtTitle.setText(getString(R.string.preview_photo_position, position + 1,
                photoUrls.size()));
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(photoUrls);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedPosition) {
                // selectedPosition is zero-based, hence the +1, the same as the initial title.
                mTxtTitle.setText(getString(R.string.preview_photo_position, selectedPosition + 1, photoUrls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void saveCurrentImage() {
        new DownloadImageTask(true, new DownloadImageTask.OnSaveFinishedListener() {
            @Override
            public void onSaveFinished(File imageFile) {
                MGMediaScannerConnectionClient client = new MGMediaScannerConnectionClient(imageFile);
                mediaScanner = new MediaScannerConnection(getApplicationContext(), client);
                // The client is given the connection before connect(), so it has it when the
                // connection callback arrives.
                client.setScannerConnection(mediaScanner);
                mediaScanner.connect();
            }
        }).execute(ImageLoaderUtils.drawableToBitmap(imageView.getDrawable()));
    }

    @Override
    protected void notifyPermissionGranted() {
        // Runs once write permission is granted; denial only shows a toast in
        // notifyPermissionDenied.
        saveCurrentImage();
    }

    @OnClick({R.id.img_back, R.id.root})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
            case R.id.root:
                goBack();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a connection that was made and is still connected is disconnected.
        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }
    }

    @Override
    protected void notifyPermissionDenied() {
        MGToastUtil.show(R.string.permission_write_sd_save_photo_denied);
    }

    class PreviewPagerAdapter extends PagerAdapter {
        private List<String> urls;

        public PreviewPagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the RelativeLayout that instantiateItem adds and returns,
            // so identity comparison matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
            final View loadingView = View.inflate(container.getContext(), R.layout.progress_load_image, null);
            final PhotoView photoView = new PhotoView(container.getContext());
            photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // -1 is MATCH_PARENT, so the photo fills the page in both directions; the container
            // add below uses the same.
            relativeLayout.addView(photoView, -1, -1);

            RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(loadingView, loadingViewParams);

            container.addView(relativeLayout, -1, -1);
            // Pinch zoom goes up to five times the fitted size.
            photoView.setMaximumScale(5);

            if (isLocalPhoto) {
                // Local entries are file paths, turned into file URIs for the loader.
                MGImageLoader.displayImage(photoView, ImageLoaderUtils.fileUri(urls.get(position)), R.drawable.load_img_dark_bg);
            } else {
                // Remote URLs are rewritten by getAutoOrientUrl before loading.
                String url = ImageLoaderUtils.getAutoOrientUrl(urls.get(position));
                Glide.with(activity)
                        .load(url)
                        .placeholder(R.drawable.ic_photo_loading)
                        .dontAnimate()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // For remote photos the loading indicator is hidden once Glide
                                // delivers the drawable.
                                photoView.setImageDrawable(glideDrawable);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
            }

            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Saving is offered only for remote photos. Returning false leaves the long
                    // click unconsumed.
                    if (!isLocalPhoto) {
                        showSaveDialog(photoView);
                    }
                    return false;
                }
            });
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    goBack();
                }
            });
            return relativeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page layout that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    private void showSaveDialog(ImageView imageView) {
        this.imageView = imageView;
        // The save action only calls resetPermissionCallback; the write itself runs from
        // notifyPermissionGranted, using the view stored above.
        TwoActionBottomDialog.show(activity, new TwoActionBottomDialog.OnFirstActionBtnClickedListener() {
            @Override
            public void onFirstActionClicked() {
                resetPermissionCallback();
            }
        }, R.string.save);
    }
}
