/*
 * Reply with one topic's details: its author's nickname and avatar, its text, images, creation
 * time, like state and its like and comment counts. Only getters are present, so the values come
 * from deserialization.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 帖子详情
 */
public class IMDetailModel extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private TopicEntity topic;

        public TopicEntity getTopic() {
            return topic;
        }

        public static class TopicEntity {
            private AuthorEntity author;
            private String content;
            /**
             * May be null or empty, so check it before laying out the picture grid.
             */
            private List<String> images;
            private long crts;
            /**
             * Present (an object) when the user liked the topic, null otherwise.
             */
            private Object like;
            /**
             * A plain count; it stays 0 when the reply omits it.
             */
            private int like_count;
            /**
             * The number of comments under the topic.
             */
            private int post_count;

            public AuthorEntity getAuthor() {
                return author;
            }

            public String getContent() {
                return content;
            }

            public List<String> getImages() {
                return images;
            }

            public long getCrts() {
                return crts;
            }

            public Object getLike() {
                return like;
            }

            public int getLike_count() {
                return like_count;
            }

            public int getPost_count() {
                return post_count;
            }

            public static class AuthorEntity {
                private String nickname;
                private String avatar;

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
