/*
 * Reply to scanning a terminal. Data carries the access token, the terminal with its code and two
 * address strings, and the orders waiting there. Each order names its terminal code, rack, box and
 * the password for that box.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 扫码开柜: the scanned terminal, the token that opens its boxes, and the user's orders waiting
 * in cabinets.
 */
public class EBoxOrderBean extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * The token that opens boxes on this terminal; OpenEboxResultModel keeps it as accessToken
         * so a box can be opened again.
         */
        private String access_token;
        private TerminalEntity terminal;
        /**
         * May be null or empty when nothing waits in the cabinets, so check it before reading any
         * entry.
         */
        private List<OrdersEntity> orders;

        public String getAccess_token() {
            return access_token;
        }

        public TerminalEntity getTerminal() {
            return terminal;
        }

        public List<OrdersEntity> getOrders() {
            return orders;
        }

        public static class TerminalEntity {
            private String code;
            /**
             * addr and terminal_village_addr are separate strings, and either may be shown to
             * place the terminal.
             */
            private String addr;
            private String terminal_village_addr;

            public String getCode() {
                return code;
            }

            public String getAddr() {
                return addr;
            }

            public String getTerminal_village_addr() {
                return terminal_village_addr;
            }
        }

        /**
         * One stored parcel. rack_name and box_name together locate its box, and order_id
         * identifies it when the box is opened.
         */
        public static class OrdersEntity {
            private String order_id;
            private String terminal_code;
            private String password;
            private String rack_name;
            private String box_name;

            public String getOrder_id() {
                return order_id;
            }

            public String getTerminal_code() {
                return terminal_code;
            }

            public String getPassword() {
                return password;
            }

            public String getRack_name() {
                return rack_name;
            }

            public String getBox_name() {
                return box_name;
            }
        }
    }
}
