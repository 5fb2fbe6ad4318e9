/*
 * Extends BaseRsp with a private DataEntity reached through getData and setData. DataEntity holds
 * four tokens named for image, audio, file and video, a general token, an int expried and an
 * upload_url, each with a plain getter and setter. No method checks or combines these values; each
 * getter returns what its setter stored.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class TokenModel extends BaseRsp {

    /**
     * Stays null until set; getData returns it as is, so code reading tokens gets null when no
     * data was set.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String image_token;
        private String audio_token;
        private String file_token;
        private String video_token;
        private String token;
        /**
         * Reads 0 when no value was set, the only int among the entity's fields.
         */
        private int expried;
        private String upload_url;

        public String getImage_token() {
            return image_token;
        }

        public void setImage_token(String image_token) {
            this.image_token = image_token;
        }

        public String getAudio_token() {
            return audio_token;
        }

        public void setAudio_token(String audio_token) {
            this.audio_token = audio_token;
        }

        public String getFile_token() {
            return file_token;
        }

        public void setFile_token(String file_token) {
            this.file_token = file_token;
        }

        public String getVideo_token() {
            return video_token;
        }

        public void setVideo_token(String video_token) {
            this.video_token = video_token;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getExpried() {
            return expried;
        }

        public void setExpried(int expried) {
            this.expried = expried;
        }

        public String getUpload_url() {
            return upload_url;
        }

        public void setUpload_url(String upload_url) {
            this.upload_url = upload_url;
        }
    }
}
