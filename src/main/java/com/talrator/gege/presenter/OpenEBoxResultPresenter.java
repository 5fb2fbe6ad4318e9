/*
 * Repeats a box opening from an existing result model. startOpen works on a clone, leaving the
 * caller's model untouched, and the remote model reports progress and the outcome.
 * onOpenEboxFinish records the result on the clone and shows it.
 */
package com.talrator.gege.presenter;

import android.content.Context;

import com.talrator.gege.model.IOpenEboxRemoteModel;
import com.talrator.gege.model.impl.OpenEboxRemoteModel;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IOpenEBoxResultView;

public class OpenEBoxResultPresenter extends BasePresenter<IOpenEBoxResultView> implements
        IOpenEboxRemoteModel.OnOpenEboxListener {

    private OpenEboxResultModel resultModel;
    private final IOpenEboxRemoteModel remoteModel;

    public OpenEBoxResultPresenter(Context context) {
        remoteModel = new OpenEboxRemoteModel(context, this);
    }

    public void startOpen(OpenEboxResultModel resultModel) {
        this.resultModel = resultModel.getClone();
        remoteModel.beginOpen(resultModel.getAccessToken(), resultModel.getOrderId());
    }

    @Override
    public void dismissProgressbar() {
        getView().hideOpening();
    }

    /**
     * A success lowers the left count by one, so 2 becomes 1. A failure keeps it.
     */
    @Override
    public void onOpenEboxFinish(boolean isSuccessful) {
        resultModel.setOpened(isSuccessful);
        int currentLeftCount = resultModel.getLeftCount();
        resultModel.setLeftCount(isSuccessful ? --currentLeftCount : currentLeftCount);
        getView().showResult(resultModel);
    }


    @Override
    public void showProgressbar() {
        getView().showOpening();
    }
}
