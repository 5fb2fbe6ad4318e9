/*
 * Defines the callbacks the send presenter uses for the keyboard, the photo list, the send button,
 * progress and success.
 */
package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

import java.util.List;

public interface ISendIMView extends IBaseView {
    void hideKeyboard();

    void showPhotos(List<String> photoPaths);

    void setSendEnabled(boolean enabled);

    void showProgress();

    void hideProgress();

    void onSendSuccess();
}
