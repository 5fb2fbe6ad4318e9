/*
 * Message detail response entity: BaseRsp supplies the status, and data holds a single message
 * nested as data.message, so readers go through getData().getMessage() and must check each level
 * for null. Every field is reached only through plain getters and setters with no validation or
 * conversion, so values read back exactly as they were set.
 */
package com.talrator.gege.model.impl;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * Function: 消息详情返回实体类<br>
 */
public class MsgDetailModel extends BaseRsp {

    /**
     * Null until setData is called, so getData can return null.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Wrapper level holding one message, giving the object the shape data.message.
     */
    public static class DataEntity {
        private MessageEntity message;

        public MessageEntity getMessage() {
            return message;
        }

        public void setMessage(MessageEntity message) {
            this.message = message;
        }

        /**
         * getDescript and setDescript sit above the descript field declaration, which Java allows
         * because members are resolved across the whole class.
         */
        public static class MessageEntity {
            /**
             * Object fields default to null and numeric fields to zero until set, so an unset
             * message reads as status 0 with null strings.
             */
            private String uid;
            private int status;
            private String content_type;
            private String url;

            public String getDescript() {
                return descript;
            }

            public void setDescript(String descript) {
                this.descript = descript;
            }

            private String service;
            /**
             * upts and crts are long while readts is int, so moving a long value into readts needs
             * an explicit narrowing cast.
             */
            private long upts;
            private int readts;
            private String icon;
            private String content;
            private String descript;
            private long crts;
            /**
             * The underscore-prefixed name is kept as it stands, so its accessors are get_id and
             * set_id.
             */
            private String _id;
            private String title;
            private String msg_type;

            public String getContent() {
                return content;
            }

            public String getContent_type() {
                return content_type;
            }

            public long getCrts() {
                return crts;
            }

            public String getMsg_type() {
                return msg_type;
            }

            public int getReadts() {
                return readts;
            }

            public String getService() {
                return service;
            }

            public int getStatus() {
                return status;
            }

            public String getTitle() {
                return title;
            }



            public String getUid() {
                return uid;
            }

            public long getUpts() {
                return upts;
            }

            public String getUrl() {
                return url;
            }

            public String get_id() {
                return _id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setContent_type(String content_type) {
                this.content_type = content_type;
            }

            public void setCrts(long crts) {
                this.crts = crts;
            }

            public void setMsg_type(String msg_type) {
                this.msg_type = msg_type;
            }

            public void setReadts(int readts) {
                this.readts = readts;
            }

            public void setService(String service) {
                this.service = service;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTitle(String title) {
                this.title = title;
            }



            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUpts(long upts) {
                this.upts = upts;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }
}
