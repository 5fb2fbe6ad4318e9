/*
 * Holds one page of circle topics parsed from a reply: data carries the topic list and
 * next_cursor, and each topic nests its author and an optional like marker. Each topic and its
 * nested types are Serializable, so a whole topic, author included, can be written out at once.
 * The top-level bean and DataEntity are not Serializable.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子帖子列表, one page at a time. A topic is Serializable, as it travels to the detail screen in
 * an Intent; crts is in seconds.
 */
public class TopicBean extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<TopicsEntity> topics;
        /**
         * Kept as the server sent it; this class neither reads nor checks it.
         */
        private String next_cursor;

        public List<TopicsEntity> getTopics() {
            return topics;
        }

        public String getNext_cursor() {
            return next_cursor;
        }

        public static class TopicsEntity implements Serializable {
            /**
             * A fixed serialVersionUID keeps a written topic readable by a build whose computed id
             * would differ, as long as the fields stay compatible.
             */
            private static final long serialVersionUID = 1L;
            private String _id;
            private String bid;
            private AuthorEntity author;
            private String descript;
            private List<String> images;
            private String tag;
            private long crts;
            /**
             * Present (an object) when the user liked the topic, null otherwise.
             */
            private LikeEntity like;
            /**
             * The setters on like, like_count and post_count let a held topic be changed in place
             * without a new reply; the other fields keep their parsed values.
             */
            private int like_count;
            private int post_count;

            public String get_id() {
                return _id;
            }

            public String getBid() {
                return bid;
            }

            public AuthorEntity getAuthor() {
                return author;
            }

            public String getDescript() {
                return descript;
            }

            public List<String> getImages() {
                return images;
            }

            public String getTag() {
                return tag;
            }

            public long getCrts() {
                return crts;
            }

            public LikeEntity getLike() {
                return like;
            }

            public void setLike(LikeEntity like) {
                this.like = like;
            }

            public int getLike_count() {
                return like_count;
            }

            public void setLike_count(int like_count) {
                this.like_count = like_count;
            }

            public int getPost_count() {
                return post_count;
            }

            public void setPost_count(int post_count) {
                this.post_count = post_count;
            }

            /**
             * Must be Serializable because writing a topic also writes its author field, and a
             * non-serializable field there would throw NotSerializableException.
             */
            public static class AuthorEntity implements Serializable {
                private static final long serialVersionUID = 1L;
                private String _id;
                private String nickname;
                private String avatar;

                public String get_id() {
                    return _id;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }
            }

            /**
             * Has no fields, so a liked topic writes only an empty object for it.
             */
            public static class LikeEntity implements Serializable {
                private static final long serialVersionUID = 1L;
            }
        }
    }
}
