/*
 * Reply holding one page of comments on a topic. Each entry has its id, its text, its creation
 * time, its author and, for a reply, the author it answers. next_cursor asks for the following
 * page.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

import java.util.List;

/**
 * 帖子评论列表, one page at a time. crts is in seconds.
 */
public class CommentBean extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<PostsEntity> posts;
        /**
         * Sent back unchanged to request the following page of comments.
         */
        private String next_cursor;

        public List<PostsEntity> getPosts() {
            return posts;
        }

        public String getNext_cursor() {
            return next_cursor;
        }

        public static class PostsEntity {
            private String _id;
            private String content;
            /**
             * Multiply by 1000 before passing it to millisecond APIs; for example, 1500000000
             * becomes 1500000000000.
             */
            private long crts;
            /**
             * The writer of this comment, which a row shows with its nickname and avatar.
             */
            private AuthorEntity author;
            /**
             * The author of the comment replied to; null for a plain comment.
             */
            private AuthorEntity post_author;

            public String get_id() {
                return _id;
            }

            public String getContent() {
                return content;
            }

            public long getCrts() {
                return crts;
            }

            public AuthorEntity getAuthor() {
                return author;
            }

            public AuthorEntity getPost_author() {
                return post_author;
            }

            /**
             * Used by both author and post_author, so a reply row can show both people with the
             * same fields.
             */
            public static class AuthorEntity {
                /**
                 * Identifies the user, while nickname and avatar are only what is displayed.
                 */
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
        }
    }
}
