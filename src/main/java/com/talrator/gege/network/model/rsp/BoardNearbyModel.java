/*
 * Reply holding one page of boards. Each board has an id, a name and a delivery count, and
 * next_cursor requests the following page.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 附近的圈子 (or the boards matching a search word), one page at a time.
 */
public class BoardNearbyModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * May be null or empty when no board matches, so check it before indexing.
         */
        private List<BoardsEntity> boards;
        /**
         * Sent back unchanged to fetch the next page of boards.
         */
        private String next_cursor;

        public List<BoardsEntity> getBoards() {
            return boards;
        }

        public String getNext_cursor() {
            return next_cursor;
        }

        public static class BoardsEntity {
            private String _id;
            private String name;
            private int delivery_count;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }

            public int getDelivery_count() {
                return delivery_count;
            }
        }
    }
}
