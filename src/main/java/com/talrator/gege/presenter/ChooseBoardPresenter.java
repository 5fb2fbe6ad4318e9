/*
 * Lets the user set a board and loads the user's default board. chooseBoard posts the board id as
 * "bid" and, on status 0, shows the board id from the response with the caller's name; otherwise
 * it shows the server message. loadDefaultBoard shows the default board's name, id and delivery
 * count. Both callbacks drop responses that arrive after detach or cannot be parsed.
 */
package com.talrator.gege.presenter;

import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.ChooseBoardModel;
import com.talrator.gege.network.model.rsp.UserDefaultBoardModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IChooseBoardView;

public class ChooseBoardPresenter extends BasePresenter<IChooseBoardView> {
    private static final String logTag = "ChooseBoardPresenter";

    private Context context;

    public ChooseBoardPresenter(Context context) {
        this.context = context;
    }

    /**
     * boardName is not sent; it is kept only for the view.
     */
    public void chooseBoard(final String boardName, final String boardId) {
        MGRequestParams params = new MGRequestParams();
        params.put("bid", boardId);
        NetClient.postUserBoard(context, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                ChooseBoardModel chooseBoardModel = response.parse(ChooseBoardModel.class);
                if (chooseBoardModel == null) {
                    return;
                }
                if (chooseBoardModel.getStatus() == 0) {

                    ChooseBoardModel.DataEntity data = chooseBoardModel.getData();
                    // The id shown comes from the server response, while the name is the argument
                    // passed in.
                    getView().showSelectedBoard(data.getBid(), boardName);
                } else {
                    getView().showMessage(chooseBoardModel.getMsg());
                }

                MGLogUtil.debug(logTag, "chooseUserBoard:///" + response.getBody());

            }
        });
    }


    /**
     * 获取用户默认的板块
     */

    public void loadDefaultBoard() {
        NetClient.getUserDefaultBoard(context, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                // An unparsable response returns early, so neither showDefaultBoard nor
                // hideDefaultBoard is called.
                UserDefaultBoardModel userDefaultBoardModel = response.parse(UserDefaultBoardModel.class);
                if (userDefaultBoardModel == null) {
                    return;
                }
                if (userDefaultBoardModel.getStatus() == 0) {
                    String boardName = userDefaultBoardModel.getData().getName();
                    String boardId = userDefaultBoardModel.getData().get_id();
                    int boardCount = userDefaultBoardModel.getData().getDelivery_count();
                    getView().showDefaultBoard(boardName, boardId, boardCount);
                } else {
                    // On failure the default-board row is hidden and no message is shown.
                    getView().hideDefaultBoard();
                }
                MGLogUtil.debug(logTag, "getUserDefaultBoardList://" + response.getBody());
            }
        });
    }

}
