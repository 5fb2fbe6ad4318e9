package com.talrator.statistics;

/**
 * 环境
 */

public enum Environment {
    /**
     * 测试版
     */
    DEBUG,
    /**
     * 发布版
     */
    RELEASE;


}
