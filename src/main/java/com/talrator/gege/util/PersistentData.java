/*
 * Keeps app state in a private SharedPreferences file named "persistentData", reached through one
 * lazily created shared instance. Simple values such as city, board, community, guide flags and
 * counters go straight in under string keys, most of them carrying the gege_village prefix. Model
 * objects are turned into JSON text on write and parsed back on read. Getters return a fixed
 * default when nothing was stored, and several JSON getters also treat empty or literal "null"
 * text as nothing stored. The splash bitmap is kept apart, as a file in the app cache directory,
 * while its metadata and last check time sit in the preferences.
 */
package com.talrator.gege.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.android.mglibrary.network.MGJsonHelper;
import com.android.mglibrary.util.MGLogUtil;
import com.google.gson.reflect.TypeToken;
import com.talrator.gege.AppApplication;
import com.talrator.gege.config.Constants;
import com.talrator.gege.network.model.rsp.AppInitBean;
import com.talrator.gege.network.model.rsp.CloseConfigModel;
import com.talrator.gege.network.model.rsp.LockAuthInfoModel;
import com.talrator.gege.network.model.rsp.SplashInfo;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.network.model.rsp.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 持久化存储数据
 * SharedPreferences
 */
public class PersistentData {

    /**
     * Prefix joined to most key names. Some keys, such as splashImage, close_config and
     * readed_letter, are stored without it, so changing this constant moves only the prefixed
     * entries and leaves values already saved under the old names unread.
     */
    private static final String KEY_PREFIX = "gege_village";
    private static PersistentData instance;

    private SharedPreferences prefs;

    /**
     * Written as literals, these equal KEY_PREFIX plus the suffix, so changing KEY_PREFIX does not
     * move them.
     */
    private static final String EBOX_GUIDE_KEY = "gege_villageEBOX_GUIDE";
    private static final String BOARD_PEOPLE_COUNT_KEY = "gege_villageBOARD_PEOPLE_COUNT";

    private static final String IGNORED_VERSION_NAME_KEY = KEY_PREFIX + "IGNORED_VERSION_NAME";

    /**
     * Unlike its neighbours this key has no prefix; the stored key is exactly this text.
     */
    private static final String PEOPLE_COUNT_SHOWED_KEY = "PEOPLE_COUNT_SHOWED";

    private static final String MY_DELIVERY_GUIDE_KEY = KEY_PREFIX + "my_delivery_guide";

    private static final String SPLASH_IMAGE_KEY = "splashImage";

    private static final String SPLASH_IMAGE_FILE_NAME = "splash_image.png";

    private static final String SPLASH_LAST_CHECK_KEY = "splash_last_check";

    private static final String FIRST_RENEWAL_KEY = "first_renewal";

    /**
     * 快递忽略国国设置SharedPreferences简直获取
     */
    private static final String OPEN_GUOGUO_IGNORE_KEY = "open_guoguo_ignore";

    private static final String REDIRECT_GUOGUO_KEY = KEY_PREFIX + "is_redirect_guoguo";

    private static final String CLOSE_CONFIG_KEY = "close_config";

    private static final String READED_LETTER_KEY = "readed_letter";

    private static final String PRIVACY_SHOW_KEY = KEY_PREFIX + "privacy_show";

    /**
     * Uses the application context, so the instance outlives any activity, and MODE_PRIVATE limits
     * the file to this app.
     */
    private PersistentData() {
        prefs = AppApplication.getInstance().getSharedPreferences("persistentData", Context.MODE_PRIVATE);
    }

    /**
     * Creation is lazy and unsynchronized, and the first call must come after AppApplication has
     * its instance, since the constructor reads it.
     */
    public static PersistentData getInstance() {
        if (instance == null) {
            instance = new PersistentData();
        }
        return instance;
    }


    /**
     * 记录闪屏页检查更新的时间
     */
    public void recordSplashCheckTime() {
        // Stored as epoch milliseconds; getSplashLastCheck returns 0 until this has run once.
        long lastCheck = System.currentTimeMillis();
        prefs.edit().putLong(SPLASH_LAST_CHECK_KEY, lastCheck).apply();
    }

    /**
     * Removes every key in the file, including cookies, user info and caches; the splash image
     * file in the cache directory is not touched.
     */
    public void clear() {
        prefs.edit().clear().apply();

    }

    public void setCityId(int cityId) {
        prefs.edit().putInt(KEY_PREFIX + "cityId", cityId).apply();
    }

    public void setCookie(String cookie) {
        // Development config keeps its cookie under a separate key, so switching configs on one
        // install does not reuse one server's cookie for another; getCookie picks the key by the
        // same test.
        if (Constants.Config.DEV == Constants.currentConfig) {
            prefs.edit().putString(KEY_PREFIX + "cookie_" + "dev", cookie).apply();
        } else {
            prefs.edit().putString(KEY_PREFIX + "cookie", cookie).apply();
        }
    }

    public int getCityId() {
        // getInt throws ClassCastException if a non-int value was stored under this key; that case
        // reads as 0, the same as never set.
        try {
            return prefs.getInt(KEY_PREFIX + "cityId", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getCityName() {
        return prefs.getString(KEY_PREFIX + "cityName", "");
    }

    public void setBoardId(String boardId) {
        prefs.edit().putString(KEY_PREFIX + "board_id", boardId).apply();
    }

    public String getCommunityName() {
        return prefs.getString(KEY_PREFIX + "communityName", "");
    }

    public String getCookie() {
        if (Constants.Config.DEV == Constants.currentConfig) {
            return prefs.getString(KEY_PREFIX + "cookie_" + "dev", null);
        } else {
            return prefs.getString(KEY_PREFIX + "cookie", null);
        }
    }

    public List<TopicBean.DataEntity.TopicsEntity> getImCache() {
        // Gson returns null for the empty default, so callers get null, not an empty list, before
        // any cache is saved.
        String string = prefs.getString(KEY_PREFIX + "imCache", "");
        List<TopicBean.DataEntity.TopicsEntity> listModel = JsonUtils.getInstance().getGson().fromJson(string, new TypeToken<List<TopicBean.DataEntity.TopicsEntity>>() {
        }.getType());
        return listModel;
    }

    public String getIgnoredVersionName() {
        return prefs.getString(IGNORED_VERSION_NAME_KEY, "");
    }

    public long getSplashLastCheck() {
        return prefs.getLong(SPLASH_LAST_CHECK_KEY, 0);
    }

    public Map<String, LockAuthInfoModel> getLockDeviceListCache() {
        String string = prefs.getString(KEY_PREFIX + "lockDeviceListCache", "");
        // As in getImCache, the empty default parses to null before the first save.
        Map<String, LockAuthInfoModel> listModel = JsonUtils.getInstance().getGson().fromJson(string, new TypeToken<Map<String, LockAuthInfoModel>>() {
        }.getType());
        return listModel;
    }

    public int getOpenGuoguoIgnore() {
        return prefs.getInt(OPEN_GUOGUO_IGNORE_KEY, 0);
    }

    public boolean isReadedLetter() {
        return prefs.getBoolean(READED_LETTER_KEY, false);
    }

    public String getRecordListCommunityName() {
        return prefs.getString(KEY_PREFIX + "recordListCommunityName", "");
    }

    public SplashInfo getSplashInfo() {
        String splashInfo = prefs.getString(SPLASH_IMAGE_KEY, null);
        // Null covers both absence and text that is literally "null".
        if (TextUtils.isEmpty(splashInfo) || splashInfo.equals("null")) {
            return null;
        }
        return MGJsonHelper.getInstance().fromJson(splashInfo, SplashInfo.class);
    }

    public String getBoardId() {
        return prefs.getString(KEY_PREFIX + "board_id", "");
    }

    public String getBoardName() {
        return prefs.getString(KEY_PREFIX + "board_name", "");
    }

    public UserModel getUserInfo() {
        // The empty default is handed to MGJsonHelper when no user was saved; the result for that
        // case depends on that helper.
        String json = prefs.getString(KEY_PREFIX + "user_info", "");
        return MGJsonHelper.getInstance().fromJson(json, UserModel.class);
    }

    public boolean isEboxGuide() {
        return prefs.getBoolean(EBOX_GUIDE_KEY, false);
    }

    public boolean isFirstRenewal() {
        // Defaults to true, unlike the other flags, so this reads as a first renewal until
        // setFirstRenewal(false) is called.
        return prefs.getBoolean(FIRST_RENEWAL_KEY, true);
    }

    public boolean isGuideShow() {
        return prefs.getBoolean(KEY_PREFIX + "guide_show", false);
    }

    public boolean isImGuideShow() {
        return prefs.getBoolean(KEY_PREFIX + "IM_GUIDE_SHOW", false);
    }

    public boolean isMyDeliveryGuide() {
        return prefs.getBoolean(MY_DELIVERY_GUIDE_KEY, false);
    }

    public boolean isPeopleCountShowed() {
        return prefs.getBoolean(PEOPLE_COUNT_SHOWED_KEY, false);
    }

    /**
     * The literal key equals PRIVACY_SHOW_KEY, which setPrivacyShow writes, so reader and writer
     * meet on one entry.
     */
    public boolean isPrivacyShow() {
        return prefs.getBoolean(KEY_PREFIX + "privacy_show", false);
    }

    public void setCityName(String cityName) {
        prefs.edit().putString(KEY_PREFIX + "cityName", cityName).apply();
    }

    public void setCommunityName(String communityName) {
        prefs.edit().putString(KEY_PREFIX + "communityName", communityName).apply();
    }

    public void setRecordListCommunityName(String communityName) {
        prefs.edit().putString(KEY_PREFIX + "recordListCommunityName", communityName).apply();
    }

    public void setPeopleCountShowed(boolean peopleCountShowed) {
        prefs.edit().putBoolean(PEOPLE_COUNT_SHOWED_KEY, peopleCountShowed).apply();
    }

    public void setBoardName(String boardName) {
        prefs.edit().putString(KEY_PREFIX + "board_name", boardName).apply();
    }

    public void setGuideShow(boolean isGuide) {
        prefs.edit().putBoolean(KEY_PREFIX + "guide_show", isGuide).apply();
    }

    public void setIgnoredVersionName(String versionName) {
        prefs.edit().putString(IGNORED_VERSION_NAME_KEY, versionName).apply();
    }

    public void setMyDeliveryGuide(boolean isMyDeliveryGuide) {
        prefs.edit().putBoolean(MY_DELIVERY_GUIDE_KEY, isMyDeliveryGuide).apply();
    }

    public CloseConfigModel getCloseConfig() {
        String closeConfigJson = prefs.getString(CLOSE_CONFIG_KEY, null);
        // Instead of null, a model holding an empty data object is returned, so callers can reach
        // its data field without a null check.
        if (TextUtils.isEmpty(closeConfigJson) || closeConfigJson.equals("null")) {
            CloseConfigModel closeConfigModel = new CloseConfigModel();
            CloseConfigModel.DataBean dataBean = new CloseConfigModel.DataBean();
            closeConfigModel.data = dataBean;
            return closeConfigModel;
        }
        return MGJsonHelper.getInstance().fromJson(closeConfigJson, CloseConfigModel.class);
    }

    public void setPrivacyShow(boolean isPrivacyShow) {
        prefs.edit().putBoolean(PRIVACY_SHOW_KEY, isPrivacyShow).apply();
    }

    public void setUserInfo(UserModel user) {
        String json = MGJsonHelper.getInstance().toJson(user);
        prefs.edit().putString(KEY_PREFIX + "user_info", json).apply();
    }

    public AppInitBean.DataEntity.ConfigEntity getRedirectGuoguoConfig() {
        String redirectGuoguoConfig = prefs.getString(REDIRECT_GUOGUO_KEY, null);
        // Null when unset; getAppConfig wraps this to give an empty object instead.
        if (TextUtils.isEmpty(redirectGuoguoConfig) || redirectGuoguoConfig.equals("null")) {
            return null;
        }
        return MGJsonHelper.getInstance().fromJson(redirectGuoguoConfig, AppInitBean.DataEntity.ConfigEntity.class);
    }

    public void setImGuideShow(boolean isImGuideShow) {
        prefs.edit().putBoolean(KEY_PREFIX + "IM_GUIDE_SHOW", isImGuideShow).apply();
    }

    public void setFirstRenewal(boolean first_renewal) {
        prefs.edit().putBoolean(FIRST_RENEWAL_KEY, first_renewal).apply();
    }

    public void setReadedLetter(boolean readed_letter) {
        prefs.edit().putBoolean(READED_LETTER_KEY, readed_letter).apply();
    }

    public int getBoardPeopleCount() {
        return prefs.getInt(BOARD_PEOPLE_COUNT_KEY, 0);
    }

    public void setLockDeviceListCache(Map<String, LockAuthInfoModel> mDeviceList) {
        // Serialized with JsonUtils' Gson, the same instance getLockDeviceListCache parses with,
        // so writer and reader agree on the format.
        String json = JsonUtils.getInstance().getGson().toJson(mDeviceList);
        prefs.edit().putString(KEY_PREFIX + "lockDeviceListCache", json).apply();
    }

    public void setOpenGuoguoIgnore(int openGuoguoIgnore) {
        prefs.edit().putInt(OPEN_GUOGUO_IGNORE_KEY, openGuoguoIgnore).apply();
    }

    public void setImCache(List<TopicBean.DataEntity.TopicsEntity> imCache) {
        // Written with MGJsonHelper but read back in getImCache with JsonUtils' Gson, so both must
        // keep the same field naming for the cache to load.
        String json = MGJsonHelper.getInstance().toJson(imCache);
        // commit() writes synchronously and reports success, which is logged; the other setters
        // use apply(), which updates memory at once and writes to disk in the background.
        if (prefs.edit().putString(KEY_PREFIX + "imCache", json).commit()) {
            MGLogUtil.log("cache", "success");
        } else {
            MGLogUtil.log("cache", "fail");
        }
    }

    public void setEboxGuide(boolean eboxGuide) {
        prefs.edit().putBoolean(EBOX_GUIDE_KEY, eboxGuide).apply();
    }

    public void setBoardPeopleCount(int boardPeopleCount) {
        prefs.edit().putInt(BOARD_PEOPLE_COUNT_KEY, boardPeopleCount).apply();
    }

    public void setSplashInfo(SplashInfo splashInfo) {
        String json = MGJsonHelper.getInstance().toJson(splashInfo);
        prefs.edit().putString(SPLASH_IMAGE_KEY, json).apply();
    }

    public void saveSplashImage(Context context, Bitmap bitmap) {
        try {
            // The file sits in the app cache directory under one fixed name, so each save
            // overwrites the previous image.
            FileOutputStream fos = new FileOutputStream(new File(context.getCacheDir(), SPLASH_IMAGE_FILE_NAME));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadSplashImage(Context context) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so the catch returns
            // null; decodeStream itself returns null when the bytes are not a decodable image.
            FileInputStream fis = new FileInputStream(new File(context.getCacheDir(), SPLASH_IMAGE_FILE_NAME));
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            // 文件缓存不存在或无法读取
            Log.e("启动图片", "文件缓存不存在: " + e.getMessage());
            return null;
        }
    }

    public void setRedirectGuoguoConfig(AppInitBean.DataEntity.ConfigEntity config) {
        // Stored under REDIRECT_GUOGUO_KEY, which both getRedirectGuoguoConfig and getAppConfig
        // read back.
        String json = MGJsonHelper.getInstance().toJson(config);
        prefs.edit().putString(REDIRECT_GUOGUO_KEY, json).apply();
    }

    /**
     * The config from /v1/app/init that setRedirectGuoguoConfig keeps. Before it was ever stored this
     * is an empty config, never null, so callers can read its fields directly (is_allow_direct_pickup then reads 1).
     */
    public AppInitBean.DataEntity.ConfigEntity getAppConfig() {
        AppInitBean.DataEntity.ConfigEntity config = getRedirectGuoguoConfig();
        return config == null ? new AppInitBean.DataEntity.ConfigEntity() : config;
    }

    public void setCloseConfig(CloseConfigModel model) {
        // Once saved, getCloseConfig parses this instead of returning its empty default.
        String json = MGJsonHelper.getInstance().toJson(model);
        prefs.edit().putString(CLOSE_CONFIG_KEY, json).apply();
    }

}
