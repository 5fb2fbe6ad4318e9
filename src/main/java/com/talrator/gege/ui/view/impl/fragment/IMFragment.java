/*
 * Shows the IM topic feed for the current board, with pull-to-refresh, load-more paging, a title
 * bar showing the board name and people count, and hints that slide down from the top. IMPresenter
 * owns all data work and reports back through the IimView methods here, such as showTopics,
 * showEmpty, showNetworkError, showBoardTitle and stopLoading. The views are bound in bindViews,
 * cached topics and the board are requested in initViews, topics are saved in onStop and the views
 * are unbound in onDestroyView. Bus events and taps on the root view scroll the list back to the
 * top, and the events also start a refresh.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.enums.OnReloadListener;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.presenter.IMPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.BaseFragment;
import com.talrator.gege.ui.adapter.IMListAdapter;
import com.talrator.gege.ui.view.IimView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.LoadMoreXListView;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UINavi;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class IMFragment extends BaseFragment<IimView, IMPresenter>
        implements IimView {
    private static final String TAG = "IMFragment";


    @Bind(R.id.txt_title)
    TextView mTxtTitle;
    @Bind(R.id.list_view)
    LoadMoreXListView mListView;
    @Bind(R.id.ptr)
    PtrFrameLayout mRefreshLayout;
    @Bind(R.id.stub_list_empty)
    View mStubEmpty;
    @Bind(R.id.people_count)
    TextView mTitlePepleCount;
    @Bind(R.id.hint_people_count)
    TextView mHintPeopleCount;
    @Bind(R.id.hint_net_error)
    FrameLayout mHintNetError;
    @Bind(R.id.title_area)
    ViewGroup mTitleArea;
    @Bind(R.id.fab_im)
    View mSendIMBtn;

    private IMListAdapter mListAdapter;
    private ChooseBoardCallBack mChooseBoardCallBack;
    private ObjectAnimator mShowAnimator;
    private ObjectAnimator mHideAnimator;

    /**
     * Set by a RefreshIMEvent that asks for the people hint; onHiddenChanged consumes it the next
     * time the fragment is visible.
     */
    private boolean mShouldShowPeopleHint = false;

    @Override
    public IMPresenter createPresenter() {
        return new IMPresenter(context);
    }

    @Override
    public IimView createView() {
        // The presenter pushes its results back to this fragment through the IimView interface.
        return IMFragment.this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_im;
    }

    public static BaseFragment newInstance() {
        return new IMFragment();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void bindViews(View v) {
        // Binding must come first, because both the title update and initListView use the bound
        // fields.
        ButterKnife.bind(IMFragment.this, v);
        mTxtTitle.setText(R.string.im);
        initListView();
    }

    @Override
    public void hideNetErrorHint() {
        mHintNetError.setVisibility(View.GONE);
    }

    /**
     * The null check covers calls that arrive after onDestroyView, when unbind has cleared the
     * fields.
     */
    private void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    protected void initViews() {
        // Cached topics are requested before the board is loaded, so stored content can appear
        // before the network answers.
        presenter.loadCachedTopics();
        presenter.loadBoard();
    }

    /**
     * Clears the empty stub and the network error hint so the list can show. Each field is
     * null-checked because the views may already be unbound.
     */
    private void hideErrorViews() {
        if (mStubEmpty != null) {
            mStubEmpty.setVisibility(View.GONE);
        }
        hideNetworkError();
        if (mHintNetError != null) {
            mHintNetError.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setActivityViewsOnResume() {
        super.setActivityViewsOnResume();
        // Hands the title area to the host activity each time the fragment resumes.
        setActivityViews(mTitleArea, new View[]{mTitleArea});
    }

    private void initListView() {
        setupPtrLayout(mRefreshLayout);
        // A pull gesture asks the presenter to refresh the board; the spinner keeps running until
        // stopLoading calls refreshComplete.
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refreshBoard();
            }
        });

        // The adapter reports deletions by list position, and the presenter removes the topic at
        // that index.
        mListAdapter = new IMListAdapter(context, new IMListAdapter.IMListAdapterListener() {
            @Override
            public void onTopicDeleted(int position) {
                presenter.removeTopic(position);
            }
        }, false);
        mListAdapter.setActivity((BaseActivity) getActivity());
        // Load-more stays off until the presenter calls setLoadMoreEnabled(true).
        mListView.setLoadMoreEnabled(false);
        mListView.setAdapter(mListAdapter);
        mListView.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMoreTopics();
            }
        });
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        // Called by the presenter, which decides whether another page exists.
        mListView.setLoadMoreEnabled(enabled);
    }

    private void showPeopleHint() {
        animateHintIn(mHintPeopleCount);
    }

    @Override
    public void askToChooseBoard() {
        // Null only before onAttach has run, because onAttach always assigns the callback.
        if (mChooseBoardCallBack != null) {
            mChooseBoardCallBack.onChooseBoardRequested();
        }
    }


    private void showNetErrorHint() {
        animateHintIn(mHintNetError);
    }

    @Override
    public void showCompleteProfileDialog() {
        // Cancel only closes the dialog, while OK closes it and opens the profile editor.
        new CustomDialog.Builder(context).setCancelable(true).setMessage(R.string.to_replenish_info)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UINavi.openEditPersonInfo(context);
                    }
                })
                .create().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the presenter after the base class has handled them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ChooseBoardCallBack, or this cast throws
        // ClassCastException while the fragment attaches.
        mChooseBoardCallBack = (ChooseBoardCallBack) context;
    }

    @OnClick({R.id.people_count, R.id.fab_im, R.id.img_hide_hint, R.id.ll_root})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_im:
                UINavi.openWriteBlog(context);
                break;
            case R.id.img_hide_hint:
                animateHintOut(mHintNetError);
                break;
            case R.id.people_count:
                // When isRepeatedClick(3000) returns true the tap is ignored, so the people hint
                // cannot be replayed in quick succession.
                if (FunctionUtils.isRepeatedClick(3000)) {
                    return;
                }
                showPeopleHint();
                break;
            case R.id.ll_root:
                // Here the check works the other way: the list scrolls to the top only when
                // isRepeatedClick(1000) returns true, and a single tap does nothing.
                if (FunctionUtils.isRepeatedClick(1000)) {
                    scrollToTop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, so later callbacks must not assume they still exist.
        ButterKnife.unbind(IMFragment.this);
    }

    /**
     * Scrolls first, then starts a refresh; the people hint is only flagged here and shows later
     * in onHiddenChanged.
     */
    public void onEvent(Event.RefreshIMEvent event) {
        scrollToTop();
        mRefreshLayout.autoRefresh();
        if (event.shouldShowPeopleHint()) {
            mShouldShowPeopleHint = true;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // The presenter always learns of the change, even when no hint is shown.
        presenter.onVisibilityChanged(hidden);
        // The hint is shown only when the fragment is visible and a nonzero people count is on
        // screen (see showBoardTitle).
        if (isVisible() && mTitlePepleCount.getVisibility() == View.VISIBLE) {
            // A flagged request wins even if the hint was shown before; otherwise the hint appears
            // once ever, until PersistentData records it. For example, the first time the fragment
            // is shown with a count of 5, the hint slides in and the flag is stored, so later
            // visits show nothing.
            if (mShouldShowPeopleHint) {
                mShouldShowPeopleHint = false;
                animateHintIn(mHintPeopleCount);
                PersistentData.getInstance().setPeopleCountShowed(true);
            } else if (!PersistentData.getInstance().isPeopleCountShowed()) {
                animateHintIn(mHintPeopleCount);
                PersistentData.getInstance().setPeopleCountShowed(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running slide. Android's cancel also delivers onAnimationEnd, so a cancelled
        // hide still leaves its view GONE.
        if (mShowAnimator != null) {
            mShowAnimator.cancel();
        }
        if (mHideAnimator != null) {
            mHideAnimator.cancel();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Saving in onStop keeps the cache current for loadCachedTopics on the next start.
        presenter.saveTopics();
    }

    @Override
    public void showList() {
        // Unlike hideErrorViews, this does not check for null, so it must only run while the views
        // are bound.
        mStubEmpty.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mSendIMBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadMore() {
        // Hiding load-more reuses stopLoading, which ends the refresh state and the load-more
        // footer.
        stopLoading();
    }

    @Override
    public void showBoardTitle(String boardName, int peopleCount) {
        mTxtTitle.setText(boardName);
        mTitlePepleCount.setText(String.valueOf(peopleCount));
        // A count of 0 hides the badge, which also stops onHiddenChanged from showing the hint;
        // for 12 the badge reads "12" and the hint text is formatted with 12.
        mTitlePepleCount.setVisibility(peopleCount == 0 ? View.GONE : View.VISIBLE);
        mHintPeopleCount.setText(getString(R.string.hint_people_count, peopleCount));
    }

    @Override
    public void showNetworkError(boolean hasTopics) {
        // When topics are already listed, only the dismissible banner slides in over them; with no
        // topics, the base class's reload button is shown and pressing it asks the presenter to
        // reload.
        if (hasTopics) {
            showNetErrorHint();
        } else {
            setupReloadButton(new OnReloadListener() {
                @Override
                public void onReload() {
                    presenter.reloadTopics();
                }
            });
        }
    }

    @Override
    public boolean isFragmentVisible() {
        return isVisible();
    }

    @Override
    public void showTopics(List<TopicBean.DataEntity.TopicsEntity> topics) {
        // Clears the error views first, so fresh data is never hidden behind them.
        hideErrorViews();

        // topics must not be null, because its size is read below.
        mListAdapter.setItems(topics);
        mListAdapter.notifyDataSetChanged();

        // 自动刷新一次
        if (topics.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Behaves like RefreshIMEvent but never flags the people hint.
     */
    public void onEvent(Event.DoubleTapToTopEvent event) {
        scrollToTop();
        mRefreshLayout.autoRefresh();
    }

    /**
     * Slides the view up by 40 dp over 400 ms, speeding up as it goes, and returns early if the
     * view is already GONE, so a second call on a hidden hint does nothing.
     */
    final void animateHintOut(final View view) {
        if (view.getVisibility() == View.GONE)
            return;

        mHideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, -ViewUtil.dpToPx(context, 40.0));
        mHideAnimator.setDuration(400);
        mHideAnimator.setInterpolator(new AccelerateInterpolator());
        mHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only at the end; the view keeps its -40 dp offset, which is
                // where animateHintIn starts.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mHideAnimator.start();
    }

    /**
     * loaded chooses which message the stub shows: true means the load succeeded with nothing to
     * list, false means it failed.
     */
    @Override
    public void showEmpty(boolean loaded) {
        try {
            System.out.println("#####showEmptyStub = " + loaded);
            mStubEmpty.setVisibility(View.VISIBLE);
            // The reload button shows the list again and starts a refresh after 300 ms.
            mStubEmpty.findViewById(R.id.reload_after_error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mStubEmpty.setVisibility(View.GONE);
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.autoRefresh();

                        }
                    }, 300);
                }
            });

            // After a successful but empty load, the list and the write button stay visible; after
            // a failure, both are hidden behind the stub.
            if (loaded) {
                mStubEmpty.findViewById(R.id.success_empty).setVisibility(View.VISIBLE);
                mStubEmpty.findViewById(R.id.fail_empty).setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                mSendIMBtn.setVisibility(View.VISIBLE);
            } else {
                mStubEmpty.findViewById(R.id.success_empty).setVisibility(View.GONE);
                mStubEmpty.findViewById(R.id.fail_empty).setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
                mSendIMBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mStubEmpty.setVisibility(View.VISIBLE);
            if (!loaded) {
                mRefreshLayout.setVisibility(View.GONE);
                mSendIMBtn.setVisibility(View.GONE);
            } else {
                mRefreshLayout.setVisibility(View.VISIBLE);
                mSendIMBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEvent(Event.UpdateIMStatusEvent event) {
        presenter.handleUpdateIMStatus(event);
    }

    @Override
    public void stopLoading() {
        // Ends both the pull-to-refresh spinner and the load-more footer, whichever is running.
        mRefreshLayout.refreshComplete();
        mListView.stopLoadMore();
    }

    /**
     * Slides the view down from -40 dp to 0 over 400 ms, slowing as it arrives, and returns early
     * if the view is already VISIBLE, so repeated calls neither restart nor stack the slide.
     */
    private void animateHintIn(final View view) {
        if (view.getVisibility() == View.VISIBLE)
            return;

        mShowAnimator = ObjectAnimator.ofFloat(view, "translationY", -ViewUtil.dpToPx(context, 40.0), 0);
        mShowAnimator.setDuration(400);
        mShowAnimator.setInterpolator(new DecelerateInterpolator());
        mShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible when the slide starts, not before, so it first appears
                // at its offset position.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the people hint hides itself, 2000 ms after arriving; the network error
                // hint stays until img_hide_hint is tapped.
                if (view == mHintPeopleCount) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateHintOut(view);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mShowAnimator.start();
    }

    /**
     * Implemented by the host Activity. It is asked to let the user choose a board when the feed
     * has none.
     */
    public static interface ChooseBoardCallBack {
        public void onChooseBoardRequested();
    }
}
