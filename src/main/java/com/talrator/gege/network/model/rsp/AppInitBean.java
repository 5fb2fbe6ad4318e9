/*
 * Holds the app start-up response. BaseRsp supplies the shared response fields, and data nests a
 * DataEntity with update fields and a ConfigEntity of string settings, a contact phone, a page
 * limit and three int flags. Every accessor only stores or returns a value, with no validation or
 * conversion, so callers read exactly what was set. Both data and config stay null until they are
 * set, so a call such as getData().getConfig().getAPI_URL_PREFIX() needs a null check at each
 * level first.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class AppInitBean extends BaseRsp {
    /**
     * Null until setData runs; getData never creates an instance.
     */
    private DataEntity data;
    public  DataEntity getData() {
        return data;
    }

    public  void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private ConfigEntity config;
        private String msg;
        private String newest_version;
        /**
         * An int with no range defined here; an instance where it was never set reads 0.
         */
        private int update;
        private String url;
        public  ConfigEntity getConfig() {
            return config;
        }

        public  String getMsg() {
            return msg;
        }

        public  String getNewest_version() {
            return newest_version;
        }

        public  int getUpdate() {
            return update;
        }

        public  String getUrl() {
            return url;
        }

        public  void setConfig(ConfigEntity config) {
            this.config = config;
        }

        public  void setMsg(String msg) {
            this.msg = msg;
        }

        public  void setNewest_version(String newest_version) {
            this.newest_version = newest_version;
        }

        public  void setUpdate(int update) {
            this.update = update;
        }

        public  void setUrl(String url) {
            this.url = url;
        }

        /**
         * Unlike the other nested types, mixes private fields behind accessors with three public
         * int fields that have no accessors and are read or written directly.
         */
        public static class ConfigEntity {
            private String API_URL_PREFIX;
            private String customer_phone;
            private String IMG_URL_PREFIX;
            private String MSG_URL_PREFIX;
            private String M_URL_PREFIX;
            private String PAY_URL_PREFIX;
            /**
             * Defaults to 0 when never set, so code that pages or divides by this value must
             * handle 0.
             */
            private int PER_PAGE_LIMIT;
            private String POLL_URL_PREFIX;
            /**
             * Reached by direct field access only; this field and is_close_to_guoguo default to 0
             * when unassigned.
             */
            public int is_redirect_guoguo;
            /**
             * Initialized to 1, so an instance where this field is never assigned reads 1 rather
             * than 0, unlike the two neighbouring flags.
             */
            public int is_allow_direct_pickup=1;
            public int is_close_to_guoguo;

            public  String getAPI_URL_PREFIX() {
                return API_URL_PREFIX;
            }

            public  String getCustomer_phone() {
                return customer_phone;
            }

            public  String getIMG_URL_PREFIX() {
                return IMG_URL_PREFIX;
            }

            public  String getMSG_URL_PREFIX() {
                return MSG_URL_PREFIX;
            }

            public  String getM_URL_PREFIX() {
                return M_URL_PREFIX;
            }

            public  String getPAY_URL_PREFIX() {
                return PAY_URL_PREFIX;
            }

            public  int getPER_PAGE_LIMIT() {
                return PER_PAGE_LIMIT;
            }

            public  String getPOLL_URL_PREFIX() {
                return POLL_URL_PREFIX;
            }

            public  void setAPI_URL_PREFIX(String API_URL_PREFIX) {
                this.API_URL_PREFIX = API_URL_PREFIX;
            }

            public  void setCustomer_phone(String customer_phone) {
                this.customer_phone = customer_phone;
            }

            public  void setIMG_URL_PREFIX(String IMG_URL_PREFIX) {
                this.IMG_URL_PREFIX = IMG_URL_PREFIX;
            }

            public  void setMSG_URL_PREFIX(String MSG_URL_PREFIX) {
                this.MSG_URL_PREFIX = MSG_URL_PREFIX;
            }

            public  void setM_URL_PREFIX(String M_URL_PREFIX) {
                this.M_URL_PREFIX = M_URL_PREFIX;
            }

            public  void setPAY_URL_PREFIX(String PAY_URL_PREFIX) {
                this.PAY_URL_PREFIX = PAY_URL_PREFIX;
            }

            public  void setPER_PAGE_LIMIT(int PER_PAGE_LIMIT) {
                this.PER_PAGE_LIMIT = PER_PAGE_LIMIT;
            }

            public  void setPOLL_URL_PREFIX(String POLL_URL_PREFIX) {
                this.POLL_URL_PREFIX = POLL_URL_PREFIX;
            }
        }
    }
}
