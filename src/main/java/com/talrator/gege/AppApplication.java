package com.talrator.gege;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.mglibrary.app.MGApplication;
import com.android.mglibrary.network.MGNetworkRequestManager;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.view.impl.LoginActivity;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.statistics.MGStatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口
 * <p>
 * onCreate starts the app's shared parts (network queue and cookies, FunctionUtils context,
 * statistics); nothing else starts them. The login state is the user saved in PersistentData.
 */
public class AppApplication extends MGApplication {

    private static AppApplication instance;

    /**
     * One Toast reused by BaseActivity.showToast, so rapid messages replace each other.
     */
    public Toast toast;

    /**
     * Activities from creation to destruction, oldest first; exitApp finishes them all.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Volley queue and the cookie store every request reads.
        MGNetworkRequestManager.init(this);
        FunctionUtils.setAppContext(this);
        MGStatService.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * 是否处于未登录状态：没有保存的用户或用户没有 id
     */
    public static boolean isLoggedOut() {
        UserModel user = PersistentData.getInstance().getUserInfo();
        return user == null || TextUtils.isEmpty(user.get_id());
    }

    /**
     * 保存登录用户和会话 cookie
     */
    public static void saveUser(UserModel user, String cookie) {
        PersistentData persistentData = PersistentData.getInstance();
        persistentData.setUserInfo(user);
        // A reply without Set-Cookie keeps the session cookie already saved.
        if (!TextUtils.isEmpty(cookie)) {
            persistentData.setCookie(cookie);
        }
    }

    /**
     * 自动登录成功后保存登录信息：同 saveUser，并把用户 id 交给统计服务
     */
    public static void saveLoginInfo(UserModel user, String cookie) {
        saveUser(user, cookie);
        if (user != null) {
            MGStatService.getInstance().setDeviceId(user.get_id());
        }
    }

    /**
     * 退出登录：清除保存的全部数据（用户、cookie、门禁钥匙、版块、帖子缓存），清空任务栈后回到登录页
     */
    public static void onLogout(Activity activity) {
        PersistentData persistentData = PersistentData.getInstance();
        // The consent, given on this phone before any login, stays; the login screen marks the
        // guide as seen again.
        persistentData.clear();
        persistentData.setPrivacyShow(true);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 退出应用：结束所有打开的界面
     */
    public void exitApp() {
        // Finished from a copy, since each finish removes its activity through the tracker.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
