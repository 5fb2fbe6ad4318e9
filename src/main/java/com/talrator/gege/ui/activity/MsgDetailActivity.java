/*
 * Shows a single message. initViews reads the message id from the intent extra and requests the
 * detail, and the response fills the title, time and content views. Leaving through goBack first
 * posts the message id and then runs the usual back handling.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.model.impl.MsgDetailModel;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.util.FunctionUtils;

public class MsgDetailActivity extends BaseActivity {
    private static final String TAG = "MsgDetailActivity";
    /**
     * Intent extra carrying the message id. If it is absent, msgId is null and that null is passed
     * to both requests.
     */
    public static final String EXTRA_MSG_ID = "msg_id";

    @Bind(R.id.txt_title)
    TextView txtTitle;

    @Bind(R.id.txt_time)
    TextView txtTime;

    @Bind(R.id.txt_content)
    TextView txtContent;

    private String msgId;

    // 请求消息详情
    private void loadMessage(String msgId) {
        MGRequestParams requestParams = new MGRequestParams();
        requestParams.put("service", "deliver_service");
        NetClient.getMessageDetail(activity, msgId, requestParams, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                MsgDetailModel msgDetailModel = response.parse(MsgDetailModel.class);
                // Only a parsed response with status 0 is shown; otherwise the views keep their
                // layout text. The body is logged either way.
                if (msgDetailModel != null && msgDetailModel.getStatus() == 0) {
                    MsgDetailModel.DataEntity.MessageEntity model = msgDetailModel.getData().getMessage();
                    showMessage(model);
                }
                MGLogUtil.logMessage(TAG, response.getBody());
            }
        });
    }

    private void markMessageRead(String id) {
        NetClient.postMessage(activity, id, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.msg_detail);
        msgId = getIntent().getStringExtra(EXTRA_MSG_ID);
        loadMessage(msgId);
    }

    /**
     * The message id is posted with no listener, so the outcome is neither checked nor logged.
     */
    @Override
    protected void goBack() {
        markMessageRead(msgId);
        super.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Each view is null-checked in case the response arrives after the fields are cleared. crts is
     * multiplied by 1000 to turn seconds into milliseconds; for example, 1500000000 becomes
     * 1500000000000 before it is formatted as yyyy/MM/dd HH:mm. The L suffix keeps the product in
     * long arithmetic, so an int seconds value cannot overflow.
     */
    private void showMessage(MsgDetailModel.DataEntity.MessageEntity model) {
        if (txtTitle != null) {
            txtTitle.setText(model.getTitle());
        }
        if (txtTime != null) {
            txtTime.setText(FunctionUtils.formatTime("yyyy/MM/dd HH:mm", model.getCrts() * 1000L));
        }
        if (txtContent != null) {
            txtContent.setText(model.getContent());
        }
    }
}
