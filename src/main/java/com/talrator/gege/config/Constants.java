package com.talrator.gege.config;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 运行环境
     */
    public enum Config {
        DEV, RELEASE
    }

    /**
     * The environment this build runs in. PersistentData keeps the DEV session cookie under its own
     * key.
     */
    public static final Config currentConfig = Config.RELEASE;
}
