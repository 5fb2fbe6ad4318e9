package com.talrator.gege.util;

import android.app.Activity;
import android.content.Context;

import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.statistics.MGStatService;

/**
 * 统计埋点
 * <p>
 * No analytics SDK is part of the app, so page and event tracking is recorded into the app's own
 * MGStatService, which AppApplication starts and which uploads to the statistics collector.
 */
public class UmengUtil {

    private static final String APP_NAME = "gege";

    /**
     * 统计初始化：应用名，以及已登录用户
     */
    public static void initAnalytics(Activity activity) {
        MGStatService statService = MGStatService.getInstance();
        statService.setAppName(APP_NAME);
        UserModel user = PersistentData.getInstance().getUserInfo();
        if (user != null) {
            statService.setUserId(user.getUsername());
        }
    }

    /**
     * 登录后记录用户名
     */
    public static void onLogin(Context context, String username) {
        MGStatService.getInstance().setUserId(username);
    }

    /**
     * 计数事件
     */
    public static void onEvent(Context context, String eventId) {
        FunctionUtils.reportEvent(eventId);
    }

    /**
     * 操作事件，结果字段记下事件发生的界面
     */
    public static void trackEvent(Context context, String eventId) {
        try {
            MGStatService.getInstance().recordEvent(eventId,
                    context == null ? "" : context.getClass().getSimpleName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 界面可见时开始计时，pauseTracking 时记下停留时长
     */
    public static void resumeTracking(Activity activity) {
        startPage(activity.getClass().getSimpleName());
    }

    public static void pauseTracking(Activity activity) {
        endPage(activity.getClass().getSimpleName());
    }

    public static void startPage(String pageName) {
        MGStatService.getInstance().startTimedEvent(pageName);
    }

    /**
     * Records the stay since pageName's own startPage; each page keeps its start time.
     */
    public static void endPage(String pageName) {
        try {
            MGStatService.getInstance().endTimedEvent(pageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
