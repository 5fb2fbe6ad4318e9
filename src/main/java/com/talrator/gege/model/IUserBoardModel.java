package com.talrator.gege.model;

public interface IUserBoardModel {
    /**
     * 请求用户板块列表，存储第一页第一条记录
     */
    interface onLoadBoardIdListener extends BaseResultListener {
        /**
         * 请求板块信息成功
         * @param boardId 板块Id
         * @param boardName 板块名
         */
        void onLoadBoardInfo(String boardId, String boardName);
 
        /**
         * 请求用户板块信息失败
         */
        void onLoadBoardIdError();
    }

    /**
     * Saves the first board's id, name and delivery count to PersistentData; an empty list gives
     * no callback.
     */
    void requestForBoardId();
}
