package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.CommentBean;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Post detail view: the post, its comments and likes, the empty footer, the comment input and the
 * result of posting a comment.
 */
public interface IimDetailView extends IBaseView {

    // 结束刷新和加载更多
    void stopLoading();

    // 显示新帖详细信息
    void showPostDetail(String avatarUrl, String nickname,long createdAt,int likeCount,int commentCount,List<String> photos, String tag,String content);

    // 按评论数显示暂无评论并设置底部空白高度
    void sizeEmptyFooter(int commentCount);

    // 评论
    void showComments(List<CommentBean.DataEntity.PostsEntity> comments);

    // 滚动到评论区
    void scrollToComments();

    // 点赞成功
    void setLiked(boolean isLiked);

    // 评论发表失败
    void showPostFailed(String message);

    // 评论加载失败，结束加载
    void finishLoadMore();

    // 关闭编辑框
    void hideCommentInput();

    // 评论发表成功
    void onCommentPosted();

    // 显示评论输入框
    void showCommentInput();
}
