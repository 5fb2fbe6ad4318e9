/*
 * Stand-in for ShareSDK's ShareSDK: hands out the share platforms by name and keeps the SDK's
 * cache (copies of the local images shared, kept under the app's cache dir in ShareSDK/, which
 * deleteCache empties). getLastSharePlatform tells which platform shared last, for a check.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static Platform lastSharePlatform;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Releases the platforms; the next getPlatform makes them anew. */
    public static void stopSDK(Context context) {
        platforms.clear();
    }

    /** The platform of that name (Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME), else null. */
    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Deletes the images the SDK copied for sharing. */
    public static void deleteCache() {
        File[] files = cacheDir() != null ? cacheDir().listFiles() : null;
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The platform whose share ran last (its getLastShareParams holds what was shared). */
    public static Platform getLastSharePlatform() {
        return lastSharePlatform;
    }

    static void onShare(Platform platform) {
        lastSharePlatform = platform;
    }

    /** The SDK's cache dir, or null before initSDK. */
    static File cacheDir() {
        return appContext != null ? new File(appContext.getCacheDir(), "ShareSDK") : null;
    }
}
