/*
 * Holds the list of circles a user has joined, each entry pairing bid with a nested board that has
 * a name and delivery_count.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 用户加入的圈子
 */
public class UserBoardBean extends BaseRsp {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * bid sits on the entry, not inside BoardEntity, which holds only name and delivery_count.
     */
    public static class DataEntity {
        private String bid;
        private BoardEntity board;

        public String getBid() {
            return bid;
        }

        public BoardEntity getBoard() {
            return board;
        }

        public static class BoardEntity {
            private String name;
            private int delivery_count;

            public String getName() {
                return name;
            }

            public int getDelivery_count() {
                return delivery_count;
            }
        }
    }
}
