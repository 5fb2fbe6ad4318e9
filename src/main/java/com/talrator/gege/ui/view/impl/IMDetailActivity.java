/*
 * Shows one post and its comments in a pull-to-refresh list: post widgets as list headers, comment
 * rows from CommentAdapter, and a footer that shows an empty-state image when there are no
 * comments. The presenter pushes data in through the view callbacks (showPostDetail, showComments,
 * sizeEmptyFooter, stopLoading, onCommentPosted, showPostFailed), and the activity forwards
 * posting, replying, deleting, liking, sharing, paging and refresh back to it. The flags
 * emojiconsShown, submitting and replying are shared between the emoji panel, keyboard handling,
 * post button and refresh guard. onCreate binds the views before initViews, which builds the
 * header widgets that showPostDetail later attaches.
 */
package com.talrator.gege.ui.view.impl;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.CommentBean;
import com.talrator.gege.presenter.IMDetailPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.CommentAdapter;
import com.talrator.gege.ui.view.IimDetailView;
import com.talrator.gege.ui.widget.CommentListHeaderView;
import com.talrator.gege.ui.widget.IMDetailListView;
import com.talrator.gege.ui.widget.IMItemAuthorInfoView;
import com.talrator.gege.ui.widget.IMItemBottomView;
import com.talrator.gege.ui.widget.IMItemDivider;
import com.talrator.gege.ui.widget.IMItemPhotoView;
import com.talrator.gege.ui.widget.IMItemTxtContentView;
import com.talrator.gege.ui.widget.ResizeRelativeLayout;
import com.talrator.gege.ui.widget.ShareIMDialog;
import com.talrator.gege.util.InputMethodUtils;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UINavi;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * des: 图片文章详情页
 */
public class IMDetailActivity extends BaseActivity<IimDetailView, IMDetailPresenter> implements IimDetailView,
                                                                                                EmojiconGridFragment.OnEmojiconClickedListener,
                                                                                                EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "IMDetailActivity";
    @Bind(R.id.emojicons)
    FrameLayout mEmojiconsLayout;

    @Bind(R.id.editTxt_content)
    EmojiconEditText mEditEmojicon;

    @Bind(R.id.show_input)
    ImageView imgShowInput;

    @Bind(R.id.list_view)
    IMDetailListView mListView;

    private CommentAdapter commentAdapter;

    @Bind(R.id.txt_to_post_comment)
    TextView txtPostComment;

    @Bind(R.id.ptr)
    PtrFrameLayout mPtrFrameLayout;

    @Bind(R.id.flow_view)
    IMItemBottomView mFlowBottomView;

    @Bind(R.id.bottom_input)
    FrameLayout mBottomInput;

    @Bind(R.id.resize_relative_layout)
    ResizeRelativeLayout mResizeRelativeLayout;

    /**
     * 表情界面是否显示
     */
    private boolean emojiconsShown = false;
    private boolean wantToComment = false;

    /**
     * True from submitComment until showPostFailed or onCommentPosted; while set, the post button
     * is disabled and pull-to-refresh is refused.
     */
    private boolean submitting = false;
    /**
     * When true, the next post is sent as a reply to replyTargetId; onReply sets it, and onComment
     * and onCommentPosted clear it.
     */
    private boolean replying = false;
    private String replyTargetId;

    private String topicId;
    private String boardId;
    private IMItemAuthorInfoView authorInfoView;
    private IMItemTxtContentView txtContentView;
    private IMItemPhotoView photoView;
    private IMItemBottomView bottomView;
    private IMItemDivider divider;
    private CommentListHeaderView commentListHeaderView;
    private LinearLayout headerSpacer;
    private View footerView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private String coverImageUrl;
    private String authorName;
    private String contentText;
    private int headerHeight;
    /**
     * Natural height of the empty-state image, captured on the first resize while it is visible; 0
     * until then, and used to restore the image in sizeEmptyFooter.
     */
    private int emptyViewHeight;

    @OnClick({
        R.id.show_input, R.id.editTxt_content, R.id.txt_to_post_comment
    })
    public void onClick(View view) {
        // Dispatches the three ids bound through @OnClick.
        switch (view.getId()) {
            case R.id.show_input:
                toggleEmojiconPanel();
                break;
            case R.id.txt_to_post_comment:
                // Posting is refused with a toast when offline, before any text validation.
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                    return;
                }
                submitComment();
                break;
            // Tapping the text field closes the emoji panel.
            case R.id.editTxt_content:
                hideEmojiconPanel();
        }
    }

    @Override
    protected void readIntentExtras() {
        boardId = getIntent().getStringExtra(UINavi.EXTRA_BOARD_ID);
        topicId = getIntent().getStringExtra(UINavi.EXTRA_TOPIC_ID);
        presenter.onNewIntent(getIntent());
        // 是否需要评论
        wantToComment = getIntent().getBooleanExtra(UINavi.EXTRA_WANT_TO_COMMENT, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupPtrHeader(mPtrFrameLayout);

        setHeaderTitleRes(R.string.im_detail);
        initListeners();

        // The fragment's emoji and backspace clicks arrive at onEmojiconClicked and
        // onEmojiconBackspaceClicked, which this activity implements.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                                   .commit();

        mEditEmojicon.addTextChangedListener(textWatcher);

        mResizeRelativeLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // f is the new-to-old height ratio; it is computed before the zero check, but it
                // is used only after all four sizes are known to be nonzero.
                final float f = (h * 1.0F / oldh) * 1.0F;
                if (w == 0 || h == 0 || oldw == 0 || oldh == 0) {
                    return;
                }
                // Resizes only matter when the empty-state image is showing, since only that image
                // is animated.
                if (emptyImageView.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (emptyViewHeight == 0) {
                    emptyViewHeight = emptyImageView.getHeight();
                }
                // The layout got shorter. Example: oldh 1600, h 1000 gives f 0.625, so an image of
                // 600 animates down to 375 minus the empty text's height.
                if (oldh > h) {
                    // A first visible position below 4 means the list is still above the bottom
                    // bar row, so it is scrolled to the comments before the image shrinks.
                    if (mListView.getFirstVisiblePosition() < 4) {
                        scrollToComments();
                        // 420 ms is later than scrollToComments's 400 ms post, so the shrink starts
                        // after the list has scrolled.
                        mListView.postDelayed(new Runnable() {
                            public void run() {
                                animateViewHeight(emptyImageView, emptyViewHeight,
                                                  (int) (emptyViewHeight * f) - emptyTextView.getMeasuredHeight(), 300L);
                            }
                        }, 420L);
                    } else {
                        animateViewHeight(emptyImageView, emptyViewHeight,
                                          (int) (emptyViewHeight * f) - emptyTextView.getMeasuredHeight(), 300L);
                    }
                } else {
                    // The layout got taller, which mirrors the shrink: with f 1.6 and
                    // emptyViewHeight 600, the image starts at 375 minus the text height and grows
                    // back to 600.
                    animateViewHeight(emptyImageView, (int) (emptyViewHeight / f) - emptyTextView.getMeasuredHeight(),
                                      emptyViewHeight, 300L);
                }
            }
        });
    }

    @Override
    protected void goBack() {
        // The presenter is notified before the activity leaves.
        presenter.notifyStatusChanged();
        super.goBack();
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_detail);
        // Views must be bound before initViews, which dereferences every bound field, and before
        // the presenter starts pushing data.
        ButterKnife.bind(this);
        initViews();
        presenter.bindTopicView();
        presenter.refreshTopicAndComments();
    }

    @Override
    protected void onEditableTextChanged(Editable editable) {
        // Text made only of spaces still enables the button; submitComment trims it and rejects it
        // with a toast.
        boolean enabled = editable.length() > 0;
        txtPostComment.setEnabled(enabled);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(mEditEmojicon);
    }

    private void toggleEmojiconPanel() {
        mEditEmojicon.requestFocus();

        // Opening the panel hides the keyboard. When hideKeyboard returns true, the panel appears
        // 200 ms later; otherwise it appears at once. Closing the panel works the same way with
        // showKeyboard.
        if (!emojiconsShown) {
            if (InputMethodUtils.hideKeyboard(getCurrentFocus(), activity)) {
                mEditEmojicon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiconsLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
            } else {
                mEmojiconsLayout.setVisibility(View.VISIBLE);
            }
            emojiconsShown = true;
        } else {
            if (InputMethodUtils.showKeyboard(getCurrentFocus(), activity)) {
                mEditEmojicon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiconsLayout.setVisibility(View.GONE);
                    }
                }, 200);
            } else {
                mEmojiconsLayout.setVisibility(View.GONE);
            }
            emojiconsShown = false;
        }
        // While the panel is shown, the button offers a keyboard icon to switch back.
        imgShowInput.setImageResource(emojiconsShown ? R.drawable.icon_keyboard : R.drawable.icon_show_emoji);
    }

    private void addEmptyFooter() {
        // 设置EmptyView
        footerView = getLayoutInflater().inflate(R.layout.footer_comment_list_empty, mListView, false);
        // The footer starts at zero height; sizeEmptyFooter later sizes it to fill the remaining
        // list space.
        footerView.getLayoutParams().height = 0;
        emptyImageView = footerView.findViewById(R.id.img_conmment_empty);
        emptyTextView = footerView.findViewById(R.id.txt_comment_empty);
        // Passing false makes the footer unselectable, so taps on the empty area do not count as
        // list item clicks.
        mListView.addFooterView(footerView, null, false);

        // Both empty views start hidden; sizeEmptyFooter shows them only when the comment count is
        // 0.
        emptyImageView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    /**
     * The order matters: with authorInfoView first, position header count minus 3 is bottomView,
     * which scrollToComments and updateFlowBottomVisibility rely on.
     */
    private void addHeaderViews() {
        mListView.addHeaderView(txtContentView);
        mListView.addHeaderView(photoView);
        mListView.addHeaderView(headerSpacer);
        mListView.addHeaderView(bottomView);
        mListView.addHeaderView(divider);
        mListView.addHeaderView(commentListHeaderView);
    }

    private void hideEmojiconPanel() {
        // Only the panel is closed here; the keyboard is left as it is.
        if (emojiconsShown) {
            imgShowInput.setImageResource(R.drawable.icon_show_emoji);
            mEmojiconsLayout.setVisibility(View.GONE);
            emojiconsShown = false;
        }
    }

    private void submitComment() {
        // The text is trimmed, so input made only of spaces counts as empty.
        String commentText = mEditEmojicon.getText().toString().trim();
        if (TextUtils.isEmpty(commentText)) {
            MGToastUtil.show(R.string.empty_content);
            return;
        }
        // Disables the post button until showPostFailed or onCommentPosted calls
        // setSubmitting(false).
        setSubmitting(true);
        // 提交评论
        presenter.postComment(commentText, replying, replyTargetId);
    }

    /**
     * authorInfoView is left in place; only the six headers re-added by addHeaderViews are
     * removed.
     */
    private void removeHeaderViews() {
        mListView.removeHeaderView(txtContentView);
        mListView.removeHeaderView(photoView);
        mListView.removeHeaderView(headerSpacer);
        mListView.removeHeaderView(bottomView);
        mListView.removeHeaderView(divider);
        mListView.removeHeaderView(commentListHeaderView);
    }

    private void initHeaderViews() {
        int whiteColor = getResources().getColor(R.color.white);
        authorInfoView = new IMItemAuthorInfoView(activity);
        authorInfoView.setBackgroundColor(whiteColor);
        // The author header is added once here and never removed, so it stays the first header
        // across every showPostDetail.
        mListView.addHeaderView(authorInfoView);

        txtContentView = new IMItemTxtContentView(activity);
        txtContentView.setBackgroundColor(whiteColor);
        photoView = new IMItemPhotoView(activity);
        photoView.setBackgroundColor(whiteColor);
        View spaceView = new View(activity);
        spaceView.setBackgroundColor(getResources().getColor(R.color.blank_space));
        headerSpacer = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutLp =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(activity, 0.2));
        layoutLp.topMargin = ViewUtil.dpToPx(activity, 10);
        headerSpacer.addView(spaceView, layoutLp);
        bottomView = new IMItemBottomView(activity);
        bottomView.setBackgroundColor(whiteColor);
        divider = new IMItemDivider(activity);
        commentListHeaderView = new CommentListHeaderView(activity);

        // The in-list bar and the floating bar each get a callback, so like, comment and share
        // behave the same from either one.
        mFlowBottomView.setCallBack(new BottomViewCallBack());
        bottomView.setCallBack(new BottomViewCallBack());
    }

    private void initListeners() {
        mListView.setOnHideSofeInputListener(new IMDetailListView.OnHideSofeInputListener() {
            @Override
            public void onHideSoftInput() {
                hideCommentInput();
            }
        });

        mListView.setOnLoadMoreListener(new IMDetailListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                presenter.loadMoreComments();
            }

            @Override
            public boolean canLoadMore() {
                return presenter.canLoadMore();
            }
        });

        commentAdapter = new CommentAdapter(activity, new CommentAdapter.Callback() {
            @Override
            public void onDeleteComment(String postId) {
                presenter.confirmDeleteComment(postId);
            }

            @Override
            public void onReply(String uname, String postId) {
                replying = true;
                replyTargetId = postId;
                mEditEmojicon.setHint("@" + uname);
                // Marking the panel as shown makes the toggle take its closing branch, which
                // requests the keyboard and hides the panel, so the reply opens in text input.
                emojiconsShown = true;
                toggleEmojiconPanel();     /*显示输入面板*/
            }
        });

        initHeaderViews();
        addEmptyFooter();

        // 是否悬浮
        mListView.setOnListViewSrollListener(new IMDetailListView.OnListViewSrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                updateFlowBottomVisibility(firstVisibleItem);
            }
        });

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull refresh starts only when the list is at its top and no comment is being
                // posted.
                return !mListView.canScrollVertically(-1) && !submitting;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refreshData();
            }
        });
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditEmojicon, emojicon);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onPause();
    }

    private void animateViewHeight(final View animView, final int startHeight, final int endHeight, long duration) {
        // The animator counts 1 to 100 and each step is turned into a fraction, so the first frame
        // is already 1% of the way from startHeight to endHeight.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        final int originalHeight = animView.getLayoutParams().height;
        final int originalPaddingTop = animView.getPaddingTop();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final int animatedValue = (int) animator.getAnimatedValue();
                float fraction = animatedValue / 100.f;
                animView.getLayoutParams().height =
                    evaluator.evaluate(fraction, startHeight, endHeight);
                // Padding scales with height relative to the layout height at the start. Example:
                // original 600, top padding 120, current 300 gives ratio 0.5 and padding 60.
                float ratio = animView.getLayoutParams().height * 1.0f / originalHeight;
                int newPadding = (int) (originalPaddingTop * ratio);
                // Padding never goes below 10 dp, and the same value is applied to top and bottom
                // while left and right are set to zero.
                if (newPadding < ViewUtil.dpToPx(activity, 10)) {
                    newPadding = ViewUtil.dpToPx(activity, 10);
                }
                animView.setPadding(0, newPadding, 0, newPadding);
                animView.requestLayout();
            }
        });
        animator.setDuration(duration).start();
    }

    @Override
    public void showCommentInput() {
        mEditEmojicon.requestFocus();
        InputMethodUtils.showKeyboard(mEditEmojicon, activity);
    }

    @Override
    public void scrollToComments() {
        /*滚动到输入框*/
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guard keeps the selection index from going negative while too few headers
                // exist.
                if (mListView.getHeaderViewsCount() >= 3) {
                    // This selects bottomView's row, putting the post's action bar at the top with
                    // the comments below it; the 400 ms delay gives the layout time to settle
                    // first.
                    mListView.setSelection(mListView.getHeaderViewsCount() - 3);
                }
            }
        }, 400);
    }

    /**
     * The post button is disabled while a post is in flight; onEditableTextChanged can enable it
     * again on the next text change.
     */
    private void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        txtPostComment.setEnabled(!submitting);
    }

    /**
     * 是否出现底部固定状态栏
     * @param firstVisibleItem 第一个可视的Item index
     */
    private void updateFlowBottomVisibility(int firstVisibleItem) {
        // The floating bar is shown once the list has scrolled to or past the in-list bottomView
        // row, so the actions stay reachable.
        boolean isVisible = firstVisibleItem >= mListView.getHeaderViewsCount() - 3;
        mFlowBottomView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (mFlowBottomView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            mFlowBottomView.getGlobalVisibleRect(rect);
            // 可见区域宽度为0时重新添加到父布局
            if (rect.width() == 0 && mFlowBottomView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mFlowBottomView.getParent();
                // Removing the bar and adding it back appends it as the parent's last child,
                // forcing a new layout pass for it.
                parent.removeView(mFlowBottomView);
                parent.addView(mFlowBottomView);
            }
        }
    }

    @Override
    public IMDetailPresenter createPresenter() {
        return new IMDetailPresenter(this);
    }

    @Override
    public IimDetailView createView() {
        return this;
    }

    @Override
    public void stopLoading() {
        mPtrFrameLayout.refreshComplete();
        mListView.finishLoadMore();
    }

    @Override
    public void sizeEmptyFooter(int commentCount) {
        // The empty image and text are shown only when there are no comments.
        int visibility = commentCount == 0 ? View.VISIBLE : View.GONE;
        // True only when the image is showing now and is about to be hidden; then its height and
        // 40 dp padding are reset, which undoes animateViewHeight's changes.
        boolean emptyViewGone = emptyImageView.getVisibility() == View.VISIBLE && visibility == View.GONE;
        if (emptyViewGone && emptyViewHeight > 0) {
            emptyImageView.getLayoutParams().height = emptyViewHeight;
            emptyImageView.setPadding(0, ViewUtil.dpToPx(activity, 40), 0, ViewUtil.dpToPx(activity, 40));
        }
        // headerHeight combines a ViewUtil measurement of the list with the resize layout's
        // height. The footer height comes from ViewUtil.remainingListHeight, given the count of
        // rows other than footers and headerHeight.
        int headersHeight = ViewUtil.measureListHeight(mListView, 4);
        headerHeight = headersHeight + mResizeRelativeLayout.getHeight();
        int footerHeight = ViewUtil.remainingListHeight(mListView,
                                                        mListView.getCount() - mListView.getFooterViewsCount(),
                                                        headerHeight);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = footerHeight;
        footerView.setLayoutParams(lp);

        // Visibility is applied after the footer is sized.
        emptyImageView.setVisibility(visibility);
        emptyTextView.setVisibility(visibility);
    }

    @Override
    public void setLiked(boolean liked) {
        bottomView.setLikeSelected(liked);
        // The in-list bar and the floating bar show the same like state.
        mFlowBottomView.setLikeSelected(liked);
    }

    @Override
    public void showPostFailed(String message) {
        MGToastUtil.show(message);
        // The typed text is kept so the user can post again.
        setSubmitting(false);
    }

    @Override
    public void finishLoadMore() {
        stopLoading();
        mListView.finishLoadMore();
    }

    @Override
    public void hideCommentInput() {
        hideEmojiconPanel();
        InputMethodUtils.hideKeyboard(mEditEmojicon, activity);
    }

    @Override
    public void onCommentPosted() {
        // A successful post clears the reply state, the text and the input, then reloads the data
        // so the new comment appears.
        setSubmitting(false);
        mEditEmojicon.setHint(getString(R.string.hint_write_comment));
        replying = false;
        mEditEmojicon.setText("");
        hideCommentInput();
        presenter.refreshData();
    }

    @Override
    public void showComments(List<CommentBean.DataEntity.PostsEntity> comments) {
        commentAdapter.setItems(comments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPostDetail(String avatarUrl, String nickname, long createdAt, int likeCount, int commentCount, List<String> photos,
                               String tag, String content) {
        // The first photo becomes the share image; with no photos it is null, which onShare's
        // isEmpty check treats as no cover.
        coverImageUrl = photos.isEmpty() ? null : photos.get(0);

        authorName = nickname;
        contentText = content;
        commentListHeaderView.setCommentCount(commentCount);
        authorInfoView.setAuthorInfo(activity, avatarUrl, nickname, createdAt, tag);
        txtContentView.setContent(content);
        photoView.setPhotos(photos);
        bottomView.setCounts(likeCount, commentCount);
        mFlowBottomView.setCounts(likeCount, commentCount);

        // Headers are removed and added again on each call, so repeated refreshes do not stack
        // duplicates.
        if (mListView.getHeaderViewsCount() > 0) removeHeaderViews();
        addHeaderViews();
        // The adapter is set after the headers are added, so all of them appear above the comment
        // rows.
        mListView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Shared handler for the in-list bar and the floating bar's like, comment and share actions.
     */
    private class BottomViewCallBack implements IMItemBottomView.CallBack {

        @Override
        public void onLike() {
            presenter.toggleLike();
        }

        @Override
        public void onComment() {
            // The bar's comment action always starts a top-level comment, so any earlier reply
            // state and its @ hint are cleared.
            replying = false;
            mEditEmojicon.setHint(getString(R.string.hint_write_comment));
            scrollToComments();
            mEditEmojicon.requestFocus();
            InputMethodUtils.showKeyboard(getCurrentFocus(), activity);
        }

        @Override
        public void onShare() {
            // Storage permission is requested only when there is no cover image and write access
            // is missing; otherwise the share dialog opens at once with the same fields.
            if (TextUtils.isEmpty(coverImageUrl) && !hasWriteStoragePermission()) {
                requestWriteStoragePermission(new CheckPermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        new ShareIMDialog.Builder(activity)
                            .setForumId(boardId)
                            .setTopicId(topicId)
                            .setText(contentText)
                            .setUserName(authorName)
                            .setImageUrl(coverImageUrl)
                            .build()
                            .show();
                    }

                    @Override
                    public void onPermissionDenied() {
                        MGToastUtil.show("无法分享，请打开SD卡访问权限");
                    }
                });
            } else {
                new ShareIMDialog.Builder(activity)
                    .setForumId(boardId)
                    .setTopicId(topicId)
                    .setText(contentText)
                    .setUserName(authorName)
                    .setImageUrl(coverImageUrl)
                    .build()
                    .show();
            }
        }
    }
}
