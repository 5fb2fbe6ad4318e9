/*
 * Renders a post's action bar with like and comment counts and turns taps into CallBack events.
 * The host pushes counts and like state in through setCounts and setLikeSelected. The view keeps
 * no count of its own, so a like tap only animates the icon and notifies the host, which must call
 * the setters again to show the change. Like taps that FunctionUtils reports as repeats are
 * dropped before the animation starts.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.util.FunctionUtils;

public class IMItemBottomView extends LinearLayout {

    @Bind(R.id.like_count)
    TextView mTxtLike;
    @Bind(R.id.txt_comment)
    TextView mTxtComment;
    @Bind(R.id.txt_share)
    TextView mTxtShare;
    @Bind(R.id.like_status)
    ImageView mImgLikeStatus;

    private CallBack callBack;

    /**
     * One animation object is shared by every instance. The static block sets it to scale the like
     * icon from 1x to 2x around its centre over 500 ms with accelerating speed. Because fillAfter
     * is false, the icon returns to normal size when the animation ends.
     */
    static private final ScaleAnimation likeAnimation = new
            ScaleAnimation(1,
            2,
            1,
            2,
            Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    static {
        likeAnimation.setInterpolator(new AccelerateInterpolator());
        likeAnimation.setFillAfter(false);
        likeAnimation.setDuration(500);
    }

    public IMItemBottomView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.im_item_bottom, this, true);
        ButterKnife.bind(this);
    }

    /**
     * A count of 0 shows a fixed text label instead of "0"; any other value is shown as digits, so
     * 12 shows "12".
     */
    private void setLikeCount(int count) {
        mTxtLike.setText(count == 0 ? "赞" : String.valueOf(count));
    }

    @OnClick({R.id.share, R.id.comment, R.id.like})
    public void onClick(View view) {
        int which = view.getId();
        switch (which) {
            case R.id.share:
                if (callBack != null) {
                    callBack.onShare();
                }
                break;
            case R.id.comment:
                if (callBack != null) {
                    callBack.onComment();
                }
                break;
            case R.id.like:
                MGLogUtil.log("like", "clicked like");
                // FunctionUtils.isRepeatedClick(1000) decides whether this tap is too close to an
                // earlier one. If it is, the method returns before the animation and before
                // onLike, so the host never sees the extra tap.
                boolean isFastClicked = FunctionUtils.isRepeatedClick(1000);
                if (isFastClicked) {
                    MGLogUtil.log("like", "fast clicked like");
                    return;
                }
                // The animation starts even when no callback is registered.
                mImgLikeStatus.startAnimation(likeAnimation);
                if (callBack != null) {
                    callBack.onLike();
                    MGLogUtil.log("like", "call back");
                }
                break;
            default:
                break;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public IMItemBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setLikeSelected(boolean selected) {
        mImgLikeStatus.setSelected(selected);
    }

    /**
     * Comments follow the same rule as likes: 0 shows a text label and any other value shows the
     * number.
     */
    public void setCounts(int likes, int comments) {
        setLikeCount(likes);
        mTxtComment.setText(comments == 0 ? "评论" : String.valueOf(comments));
    }

    public interface CallBack {
        void onLike();

        void onComment();

        void onShare();
    }


}
