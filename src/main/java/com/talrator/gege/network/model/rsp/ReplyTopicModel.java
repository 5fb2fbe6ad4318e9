package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 评论帖子的结果; only status and msg are read.
 */
public class ReplyTopicModel extends BaseRsp {
}
