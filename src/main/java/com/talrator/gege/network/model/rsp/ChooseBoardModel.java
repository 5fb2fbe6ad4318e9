/*
 * Reply to joining a board, carrying the joined board's id as data.bid.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 加入圈子的结果: the id of the board joined.
 */
public class ChooseBoardModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String bid;

        public String getBid() {
            return bid;
        }
    }
}
