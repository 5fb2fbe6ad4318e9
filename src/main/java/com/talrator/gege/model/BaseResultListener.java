/*
 * Base callback whose isDetached lets async responses be ignored once the receiver is gone.
 */
package com.talrator.gege.model;

/**
 * 基准Callback接口
 * */
public interface BaseResultListener {
    boolean isDetached();
}
