/*
 * Requests the user's board list and keeps only the first entry: its bid, board name and delivery
 * count are saved in PersistentData, then reported to the listener. The board id saved here is
 * what TopicModel reads when loading topics, so this request has to succeed before topics load for
 * this board.
 */
package com.talrator.gege.model.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.model.IUserBoardModel;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.UserBoardBean;
import com.talrator.gege.util.PersistentData;

import java.util.List;

public class UserBoardModel implements IUserBoardModel {
    private onLoadBoardIdListener mOnLoadBoardIdListener;
    private static final String TAG = "UserBoardModel";
    private Context mContext;

    public UserBoardModel(Context context, @NonNull onLoadBoardIdListener onLoadBoardIdListener) {
        this.mContext = context;
        this.mOnLoadBoardIdListener = onLoadBoardIdListener;
    }

    @Override
    public void requestForBoardId() {
        NetClient.getUserBoard(mContext, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // Because this check comes before parsing, a detached listener gets no callback
                // and nothing is saved.
                if (mOnLoadBoardIdListener.isDetached()) {
                    return;
                }

                UserBoardBean rsp = response.parse(UserBoardBean.class);
                if (null == rsp) {
                    mOnLoadBoardIdListener.onLoadBoardIdError();
                    return;
                }

                if (rsp.getStatus() == 0) {
                    List<UserBoardBean.DataEntity> data = rsp.getData();
                    // An empty list with status 0 returns silently: neither onLoadBoardInfo nor
                    // onLoadBoardIdError fires, and the log line below is skipped.
                    if (data.isEmpty()) {
                        return;
                    }
                    String boardId = data.get(0).getBid();
                    String boardName = data.get(0).getBoard().getName();
                    int peoplecount = data.get(0).getBoard().getDelivery_count();
                    // Values are saved before the callback so the listener can already read them
                    // from PersistentData.
                    PersistentData.getInstance().setBoardPeopleCount(peoplecount);
                    PersistentData.getInstance().setBoardId(boardId);
                    PersistentData.getInstance().setBoardName(boardName);
                    mOnLoadBoardIdListener.onLoadBoardInfo(boardId, boardName);
                } else {
                    mOnLoadBoardIdListener.onLoadBoardIdError();
                }

                MGLogUtil.log(TAG, "getUserBoard:///" + response.getBody());
            }
        });
    }

}
