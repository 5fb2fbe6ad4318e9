/*
 * Chooses the upload endpoint from a static environment flag, which defaults to release.
 */
package com.talrator.statistics;

public class UrlConfig {
    private static final String debugUrl = "http://log.dev.statservice.example/v1/logistic";
    private static final String releaseUrl = "http://log.statservice.example/v1/logistic";
    private static Environment environment = Environment.RELEASE;
    /**
     * Written on each getUrl call; it stays null only if neither branch matches.
     */
    private static String currentUrl;

    /**
     * Resolved on every call, so setDebug after init takes effect on the next upload.
     */
    public static String getUrl() {
        switch (environment) {
            case DEBUG:
                currentUrl = debugUrl;
                break;
            case RELEASE:
                currentUrl = releaseUrl;
                break;
            default:
                break;
        }
        return currentUrl;
    }

    public static void setEnvironment(Environment env) {
        UrlConfig.environment = env;
    }
}
