package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

/**
 * Board picker view. The default board comes as name then id; a chosen board as id then name.
 */
public interface IChooseBoardView extends IBaseView {
    // 显示用户默认的板块
    void showDefaultBoard(String boardName, String boardId, int boardPeopleCount);

    // 显示当前选中的板块
    void showSelectedBoard(String boardId, String boardName);

    // 显示错误信息
    void showMessage(String msg);

    // 隐藏默认板块
    void hideDefaultBoard();
}
