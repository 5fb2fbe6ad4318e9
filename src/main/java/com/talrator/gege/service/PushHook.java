/*
 * Links push events to cached app data. init turns pushes back on and ties them to the stored
 * user's id, and each arriving notification calls refreshSplash. refreshSplash is throttled by a
 * last-check time kept in PersistentData and fetches the splash banner description. It downloads
 * the image with Glide only when that description changed or no cached image can be loaded, and
 * both the info and the image are stored through PersistentData.
 */
package com.talrator.gege.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.mglibrary.network.MGJsonHelper;
import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.SplashInfo;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.PackerNg;
import com.talrator.gege.util.PersistentData;

import cn.jpush.android.api.JPushInterface;

/**
 * Static hooks with no instance state: the signed-in user's push set-up, and what runs when pushes
 * arrive.
 */
public class PushHook {

    /**
     * 登录用户的推送：恢复退出登录时停止的推送，别名设为该用户
     */
    public static void init(Context context) {
        JPushInterface.resumePush(context);
        // The alias is the id of the user held in PersistentData, so this relies on a user already
        // being stored there; tags are passed as null.
        JPushInterface.setAliasAndTags(context, PersistentData.getInstance().getUserInfo().get_id(), null, null);
    }

    /**
     * 检查闪屏Banner信息
     */
    public static void refreshSplash(final Context context) {
        // 距离上次检查不足5分钟（PackerNg返回为空时为10秒）则不再检查
        boolean hasMarketChannel = !TextUtils.isEmpty(PackerNg.getMarket(context));
        // Example: with a non-empty PackerNg.getMarket result and a clock of 1,000,000 ms, invalidTime is
        // 700,000. Any check recorded at or after 700,000 suppresses this one.
        long invalidTime = System.currentTimeMillis() - (hasMarketChannel ? 300000 : 10000);
        if (invalidTime <= PersistentData.getInstance().getSplashLastCheck()) {
            return;
        }
        NetClient.getRecommendsLoading(context, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // The check time is recorded before the response is examined, so a failed or empty
                // response still starts a new throttle window.
                PersistentData.getInstance().recordSplashCheckTime();
                FunctionUtils.logRequestResponse(request, response);
                if (response == null) {
                    return;
                }
                SplashInfo splashInfo = MGJsonHelper.getInstance().fromJson(response.getBody(), SplashInfo.class);
                // Only a body that parses with status 0 and a data part is used; anything else
                // leaves the cached info and image untouched.
                if (splashInfo == null || splashInfo.status != 0 || splashInfo.data == null) {
                    return;
                }

                SplashInfo oldValue = PersistentData.getInstance().getSplashInfo();
                // 只有新信息与老信息不同，或者缓存的图片为空（有可能手动清理了应用数据）时才继续处理。
                Bitmap oldImage = PersistentData.getInstance().loadSplashImage(context);
                if (oldValue == null || !splashInfo.equals(oldValue) || oldImage == null) {
                    // The new info is saved before the image arrives, so on later checks the
                    // equal-info test alone no longer triggers a download; only a null cached
                    // image does.
                    PersistentData.getInstance().setSplashInfo(splashInfo);
                    Glide.with(context)
                            .load(ImageLoaderUtils.getImageBaseUrl(splashInfo.data.image))
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // 缓存闪屏广告
                                    PersistentData.getInstance().saveSplashImage(context, resource);
                                }
                            });
                }
            }
        });
    }

    /**
     * 推送过来已收到的回调
     *
     * @param context   context
     */
    static void onPushReceived(Context context) {
        // Called from JPushReceiver when a notification arrives; the throttle in refreshSplash
        // stops a burst of pushes from each sending a request.
        refreshSplash(context);
    }

}
