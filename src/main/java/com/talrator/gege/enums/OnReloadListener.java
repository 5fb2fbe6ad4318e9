/*
 * Callback with no arguments, asking the implementer to load its data again.
 */
package com.talrator.gege.enums;

/**
 * 重新加载回调
 */
public interface OnReloadListener {

    void onReload();
}
