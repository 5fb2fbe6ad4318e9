package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

/**
 * Board picker view. A category is always passed as an id and display-name pair.
 */
public interface IChooseBoardView extends IBaseView {
    // 显示分类列表
    void showBoards(String currentCatId, String currentCatName, int pagePosition);

    // 显示当前选中的分类
    void showSelectedBoard(String catId, String catName);

    // 显示错误信息
    void showMessage(String msg);

    // 关闭对话框
    void dismissDialog();
}
