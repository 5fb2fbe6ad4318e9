package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.ui.IBaseView;

/**
 * Box opening result view: in progress, result model, or progress hidden.
 */
public interface IOpenEBoxResultView extends IBaseView {

    // 显示开箱进度
    void showOpening();

    // 显示开箱结果
    void showResult(OpenEboxResultModel data);

    // 关闭开箱进度
    void hideOpening();

}
