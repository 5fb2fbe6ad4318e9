/*
 * Lets the user edit their nickname. Text changes toggle the clear icon and the save button. Save
 * trims the input, checks the network and rejects an empty name, then sends it with putUser. On
 * status 0 the new nickname is written into the cached user info in PersistentData and the screen
 * closes. Any other status shows the server's message.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.util.PersistentData;

public class ModifyNickNameActivity extends BaseActivity {
    private static final String TAG = "ModifyNickNameActivity";

    @Bind(R.id.txt_save)
    TextView txtSave;

    @Bind(R.id.editTxt_name)
    EditText editTxtName;

    @Bind(R.id.img_delete)
    ImageView imgDelete;

    // 提交新昵称
    private void saveNickname(final String nick) {
        MGRequestParams requestParams = new MGRequestParams();
        requestParams.put("nickname", nick);
        NetClient.putUser(activity, requestParams, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // A null parse shows no toast and leaves the screen open; only status 0 counts as
                // success. The body is logged in every case.
                BaseRsp rsp = response.parse(BaseRsp.class);
                if (rsp != null) {
                    if (rsp.getStatus() == 0) {
                        MGToastUtil.showToast(R.string.modify_nickname_success);
                        UserModel userModel = PersistentData.getInstance().getUserInfo();
                        userModel.setNickname(nick);
                        PersistentData.getInstance().setUserInfo(userModel);
                        finish();
                    } else {
                        MGToastUtil.showToast(rsp.getMsg());
                    }
                }
                MGLogUtil.logMessage(TAG, "requestForReplenishInfo>>>>>>" + response.getBody());
            }
        });
    }

    private void watchNameInput() {
        editTxtName.addTextChangedListener(textWatcher);
    }

    /**
     * Empty text hides the delete icon and disables save; one character or more shows and enables
     * them. Spaces count here, so save is enabled for input such as "  ", but onClick trims the
     * input and rejects it.
     */
    @Override
    protected void onEditableTextChanged(Editable s) {
        imgDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        txtSave.setEnabled(s.length() > 0);
    }

    @OnClick({R.id.img_delete, R.id.txt_cancel, R.id.txt_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_delete:
                editTxtName.setText("");
                break;
            case R.id.txt_cancel:
                finish();
                break;
            case R.id.txt_save:
                // The network check comes first, so an offline user sees that toast even when the
                // name is empty. A name made only of spaces trims to empty and gets the empty-name
                // toast.
                String name = editTxtName.getText().toString().trim();
                if (!isNetworkConnected()) {
                    MGToastUtil.showToast(R.string.connected_first);
                    return;
                } else if (TextUtils.isEmpty(name)) {
                    MGToastUtil.showToast(R.string.empty_nick_name);
                } else {
                    saveNickname(name);
                }
                break;
        }
    }


    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        ButterKnife.bind(this);
        watchNameInput();
    }
}
