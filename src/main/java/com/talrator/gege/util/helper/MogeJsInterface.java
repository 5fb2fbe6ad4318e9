/*
 * Offers methods to WebView JavaScript under the name in interfaceName. Pages can read the stored
 * user id, open a URI in another app, and ask FunctionUtils whether a package is installed and
 * what its version code is. All calls use the context given to the constructor.
 */
package com.talrator.gege.util.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;

public class MogeJsInterface {

    public static final String interfaceName = "mogeObject";

    private Context context;

    public MogeJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getUserId() {
        return PersistentData.getInstance().getUserInfo().get_id();
    }

    @JavascriptInterface
    public void openView(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A new-task flag lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the URI, so the page gets a toast instead of an exception.
            MGToastUtil.showTextRes(R.string.cannot_start_other_app);
        }
    }

    /**
     * 判断是否安装某个app
     *
     * @param pkgName 包名
     * @return true|false
     */
    @JavascriptInterface
    public boolean isAppInstalled(String pkgName) {
        return FunctionUtils.isPackageInstalled(context, pkgName);
    }

    /**
     * 获取已安装app的版本号
     *
     * @param pkgName 包名
     * @return 版本号
     */
    @JavascriptInterface
    public int getAppVersionByPkgName(String pkgName) {
        return FunctionUtils.getPackageVersionCode(context, pkgName);
    }
}
