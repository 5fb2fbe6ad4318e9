package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.CommentBean;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Post detail view: comments, likes, follow state, comment input and share dialog. Most show calls
 * have a matching hide or dismiss.
 */
public interface IimDetailView extends IBaseView {

    // 显示暂无评论
    void showNoComments();

    // 显示新帖详细信息
    void showPostDetail(String title, String image,long time,int phone,int email,List<String> imgUrl, String lx,String ly);

    // 点赞
    void showLikeCount(int state);

    // 评论
    void showComments(List<CommentBean.DataEntity.PostsEntity> comments);

    // 显示加关注/私信
    void showFollowState();

    // 点赞成功
    void setLiked(boolean isLiked);

    // 显示发布者信息
    void showAuthor(String authorName);

    // 显示评论输入框
    void showCommentInput();

    // 关闭编辑框
    void hideCommentInput();

    // 显示分享界面
    void showShareDialog();

    // 关闭分享界面
    void dismissShareDialog();
}
