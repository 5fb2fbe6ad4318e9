package com.talrator.gege.config;

/**
 * 服务器地址配置
 * <p>
 * Every base address is built from one system property, gege.server, which defaults to this
 * machine.
 */
public class NetConfig {

    public static final String SERVER = System.getProperty("gege.server", "http://127.0.0.1:18080");

    public static final String API_URL = SERVER + "/api";

    public static final String PAY_URL = SERVER + "/pay";

    public static final String MESSAGE_URL = SERVER + "/message";

    public static final String ESTATE_URL = SERVER + "/estate";

    public static final String WEB_URL = SERVER + "/web";

    public static final String WEB_BASE_URL = SERVER + "/web";

    public static final String IMAGE_URL_PREFIX = SERVER + "/img/";
}
