/*
 * Shared base screen for composing a post made of text and photos, with an emoji panel; subclasses
 * supply the texts, the header buttons, the presenter and the rule for when sending is allowed.
 * onCreate binds the views, sets up the editor and asks the presenter for an upload token. The
 * presenter then drives the screen through showImages, showLoading, showSuccess, showFailure and
 * the related callbacks. Typing, adding a photo and deleting a photo each re-check isSendEnabled
 * to switch the header button. emojiPanelVisible tracks whether the panel or the keyboard is
 * showing, and photoPaths keeps the last list from the presenter for onRightClick.
 */
package com.talrator.gege.ui.view.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.presenter.ArticlePresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.IArticleView;
import com.talrator.gege.ui.widget.MyGridView;
import com.talrator.gege.ui.widget.ProgressDialog;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.InputMethodUtils;
import com.talrator.gege.util.photopicker.adapters.SendIMAdapter;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;

public abstract class BaseArticleActivity extends BaseActivity<IArticleView, ArticlePresenter> implements IArticleView,
        SendIMAdapter.PhotoListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private ProgressDialog progressDialog;
    @Bind(R.id.editTxt_content)
    EmojiconEditText mEditEmojiIcon;
    @Bind(R.id.img_choose_emoji)
    ImageView imgChooseEmoji;
    @Bind(R.id.gridview)
    MyGridView mGridView;
    @Bind(R.id.emojicons)
    FrameLayout mEmojiIconsLayout;
    /**
     * True while the emoji panel should be open; toggleEmojiPanel and hideEmojiPanel keep it and
     * the button icon in step.
     */
    private boolean emojiPanelVisible = false;
    private SendIMAdapter sendAdapter;
    /**
     * The last list passed to showImages; it stays null until the presenter first reports photos.
     */
    private List<String> photoPaths;

    protected abstract String getTitleText();

    protected abstract void initHeaderButtons();

    protected abstract String getInputHint();

    protected abstract String getCancelMessage();

    public abstract String getProgressMessage();

    public abstract String getSuccessMessage();

    protected abstract String getFailureMessage();

    /**
     * Decides whether the header send button is enabled; it is checked after each text change and
     * after each photo add or delete.
     */
    protected abstract boolean isSendEnabled();

    /**
     * Swaps between the emoji panel and the keyboard. When the keyboard call returns true, the
     * panel change is posted 200 ms later on the edit text; otherwise it happens at once. The flag
     * flips right away, before any delayed change runs.
     */
    private void toggleEmojiPanel() {
        //显示emoji面板
        if (!emojiPanelVisible) {
            //隐藏键盘
            if (InputMethodUtils.hideKeyboard(mEditEmojiIcon, activity)) {
                mEditEmojiIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiIconsLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
            } else {
                mEmojiIconsLayout.setVisibility(View.VISIBLE);
            }
            emojiPanelVisible = true;
        }
        //显示键盘
        else {
            //显示键盘
            if (InputMethodUtils.showKeyboard(mEditEmojiIcon, activity)) {
                mEditEmojiIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiIconsLayout.setVisibility(View.GONE);
                    }
                }, 200);
            } else {
                mEmojiIconsLayout.setVisibility(View.GONE);
            }
            emojiPanelVisible = false;
        }
        // While the panel is open the button shows the keyboard icon, and otherwise the emoji
        // icon.
        imgChooseEmoji.setImageResource(emojiPanelVisible ? R.drawable.icon_keyboard : R.drawable.icon_show_emoji);

    }

    /**
     * Closes the panel without touching the keyboard, and does nothing when the panel is already
     * closed.
     */
    private void hideEmojiPanel() {
        if (emojiPanelVisible) {
            imgChooseEmoji.setImageResource(R.drawable.icon_show_emoji);
            mEmojiIconsLayout.setVisibility(View.GONE);
            emojiPanelVisible = false;
        }
    }

    /**
     * Sets the header from the subclass text and loads the emoji fragment into the emojicons
     * container. It then watches text changes, focuses the box, sets its hint and opens the
     * keyboard.
     */
    private void initEditor() {
        setHeaderTitle(getTitleText());
        initHeaderButtons();
        replaceEmojiconsFragment();
        mEditEmojiIcon.addTextChangedListener(textWatcher);
        mEditEmojiIcon.requestFocus();
        // 设置输入框的提示信息
        mEditEmojiIcon.setHint(getInputHint());
        InputMethodUtils.showKeyboard(mEditEmojiIcon, activity);
    }

    @Override
    public abstract ArticlePresenter createPresenter();

    @Override
    public IArticleView createView() {
        return this;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * A tap on the text box closes the emoji panel. For the photo button, the picker is skipped
     * when FunctionUtils.isRepeatedClick(1500) returns true.
     */
    @OnClick({R.id.editTxt_content,
            R.id.img_choose_emoji,
            R.id.img_choose_photo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editTxt_content:
                hideEmojiPanel();
                break;
            case R.id.img_choose_emoji:
                toggleEmojiPanel();
                break;
            case R.id.img_choose_photo:
                if (FunctionUtils.isRepeatedClick(1500)) {
                    break;
                }
                presenter.openPhotoPicker();
                break;
            default:
                break;
        }

    }

    /**
     * Views must be bound before initViews and initEditor use them, and the upload token request
     * comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_im);
        ButterKnife.bind(this);
        initViews();
        initEditor();
        presenter.fetchUploadToken();
    }

    /**
     * The presenter's scanner is disconnected before the base class teardown runs.
     */
    @Override
    protected void onDestroy() {
        presenter.disconnectScanner();
        super.onDestroy();
    }

    /**
     * Called from the photo grid adapter: the add tile opens the picker, and delete removes that
     * position through the presenter.
     */
    @Override
    public void onAddClick(int position) {
        presenter.openPhotoPicker();
        updateSendState();
    }

    @Override
    public void onDeleteClick(int position) {
        presenter.removePhoto(position);
        updateSendState();
    }

    /**
     * 替换表情界面
     */
    private void replaceEmojiconsFragment() {
        // 使用默认的表情包
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditEmojiIcon, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEditEmojiIcon);
    }

    @Override
    protected void onEditableTextChanged(Editable s) {
        updateSendState();
    }

    private void updateSendState() {
        setHeaderEnabled(isSendEnabled());
    }

    /**
     * Runs the same check as updateSendState, exposed so the presenter can ask for a refresh.
     */
    @Override
    public void updateSendEnabled() {
        setHeaderEnabled(isSendEnabled());
    }

    /**
     * The header's right button sends the post. The content is trimmed, and hasPhotos is false
     * when photoPaths is null or empty, for example before any showImages call.
     */
    @Override
    protected void onRightClick() {
        String content = mEditEmojiIcon.getText().toString().trim();
        // 是否选择图片
        boolean hasPhotos = photoPaths != null && !photoPaths.isEmpty();
        presenter.submit(content, hasPhotos);
    }

    @Override
    public void showFailure(String message) {
        // A null or empty message falls back to the subclass's getFailureMessage() text.
        if (!TextUtils.isEmpty(message)) {
            MGToastUtil.showToast(message);
        } else {
            MGToastUtil.showToast(getFailureMessage());
        }
    }

    @Override
    public void showCancelled() {
        // The toast text comes from the subclass's getCancelMessage().
        MGToastUtil.showToast(getCancelMessage());
    }

    @Override
    public void hideInput() {
        hideEmojiPanel();
        InputMethodUtils.hideKeyboard(mEditEmojiIcon, activity);
    }

    /**
     * Closes the screen once the success toast is shown.
     */
    @Override
    public void showSuccess() {
        MGToastUtil.showToast(getSuccessMessage());
        finish();
    }

    /**
     * The first call creates the adapter with this activity as its PhotoListener and attaches it
     * to the grid. Later calls only swap in the new paths.
     */
    @Override
    public void showImages(List<String> localPaths) {
        photoPaths = localPaths;
        if (sendAdapter == null) {
            sendAdapter = new SendIMAdapter(activity, localPaths, this);
            mGridView.setAdapter(sendAdapter);
            sendAdapter.notifyDataSetChanged();
        } else {
            sendAdapter.setPaths(localPaths);
            sendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is built once and then reused. Cancelling it, for example with back, asks the
     * presenter to cancel the send.
     */
    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setHintText(getProgressMessage());
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.cancelSend();
                }
            });
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Forwards picker results to the presenter after the base class has handled them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handler for Event.RefreshMediaEvent, matching useEventBus returning true; it passes each
     * event to presenter.scanMedia.
     */
    public void onEvent(Event.RefreshMediaEvent event) {
        presenter.scanMedia(event);
    }

    /**
     * Pause and resume are forwarded to the presenter after the base class handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
