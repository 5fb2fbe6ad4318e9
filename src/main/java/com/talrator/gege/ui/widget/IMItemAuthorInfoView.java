/*
 * Shows the author header of one post: avatar, name, relative time, an optional tag, and a delete
 * icon whose visibility the host sets. Each constructor inflates the layout into this LinearLayout
 * and binds the fields before any setter can run. The host registers a CallBack, and a tap on the
 * delete icon reaches onDelete through onClick only when one has been set.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.R;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.ImageLoaderUtils;

public class IMItemAuthorInfoView extends LinearLayout {

    @Bind(R.id.img_avatar)
    ImageView mImgAvatar;
    @Bind(R.id.txt_name)
    TextView mTxtName;
    @Bind(R.id.txt_time)
    TextView mTxtTime;
    @Bind(R.id.txt_tag)
    TextView mTxtTag;
    @Bind(R.id.img_delete)
    ImageView mImgDelete;

    /**
     * Stays null until setCallBack is called, and the click path checks for null, so taps before
     * registration do nothing.
     */
    private CallBack callBack;


    public IMItemAuthorInfoView(Context context) {
        super(context);

        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.im_item_author_info, this, true);
        // Binding must come after inflation, because the binder looks the fields up among the
        // children that were just added.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.img_delete})
    public void onClick(View view) {
        int which = view.getId();

        switch (which) {
            case R.id.img_delete:
                if (callBack != null) {
                    callBack.onDelete();
                }
                break;

            default:
                break;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    public void setShowDeleteBtn(boolean isShow) {
        mImgDelete.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public IMItemAuthorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }


    /**
     * Both branches set the tag's visibility so that a tag from an earlier call does not stay
     * visible when the view is filled again. time is in seconds and is multiplied by 1000 before
     * formatting, so 1,700 becomes 1,700,000 ms.
     */
    public void setAuthorInfo(Context context, String avatar, String name, long time,
                              String tag) {

        if (TextUtils.isEmpty(tag)) {
            mTxtTag.setVisibility(View.GONE);
        } else {
            mTxtTag.setVisibility(View.VISIBLE);
            mTxtTag.setText(tag);
        }

        String avatarUrl;
        // A null or empty avatar falls back to the URI of the bundled default drawable; any other
        // value is turned into a full URL by ImageLoaderUtils.getImageBaseUrl.
        if (TextUtils.isEmpty(avatar)) {
            avatarUrl = ImageLoaderUtils.drawableUri(R.drawable.icon_user_default_avatar);
        } else {
            avatarUrl = ImageLoaderUtils.getImageBaseUrl(avatar);
        }
        MGImageLoader.displayImage(context, mImgAvatar, avatarUrl, R.drawable.icon_user_default_avatar, 100, 100, ImageView.ScaleType.CENTER_CROP, true);

        mTxtName.setText(name);

        // 时间
        mTxtTime.setText(FormatUtils.formatRelativeTime(time * 1000));
    }


    /**
     * Implemented by the host to react to a tap on the delete icon.
     */
    public interface CallBack {
        void onDelete();
    }
}
