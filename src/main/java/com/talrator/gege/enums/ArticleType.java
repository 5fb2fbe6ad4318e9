package com.talrator.gege.enums;

/**
 * 发布内容的类型: ArticlePresenter posts the text and photos to the endpoint of its type.
 */
public enum ArticleType {
    // 发帖
    SEND_TOPIC,
    // 报修
    SEND_REPAIRS,
    // 售后
    SEND_AFTER_SALES
}
