/*
 * Sends the user's feedback text to the server and reports success or failure to the attached
 * IFeedBackView. The request is posted with the calling activity as context. In the callback, a
 * detached presenter returns early; otherwise the response is parsed as a BaseRsp and its status
 * picks the view call.
 */
package com.talrator.gege.presenter;

import android.app.Activity;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IFeedBackView;

public class FeedBackPresenter extends BasePresenter<IFeedBackView> {
    private static final String TAG = "FeedBackPresenter";


    /**
     * Success shows the confirmation. An unparseable response or a nonzero status reports the
     * failure through showSubmitFailed.
     */
    public void submitFeedBack(Activity activity, String content) {
        // The text is sent as a single "content" parameter.
        MGRequestParams params = new MGRequestParams();
        params.put("content", content);

        NetClient.postFeedback(activity, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // After detach the response is ignored, so the view gets neither a success nor a
                // failure call.
                if (isDetached()) {
                    return;
                }
                BaseRsp model = response.parse(BaseRsp.class);
                if (model == null) {
                    getView().showSubmitFailed();
                    return;
                }
                if (model.getStatus() == 0) {
                    getView().showSubmitSuccess();
                } else {
                    getView().showSubmitFailed();
                }

                // The raw body is logged only when parsing succeeded; the null branch returns
                // before it.
                MGLogUtil.debug(TAG, "feedBack:///" + response.getBody());
            }
        });
    }
}
