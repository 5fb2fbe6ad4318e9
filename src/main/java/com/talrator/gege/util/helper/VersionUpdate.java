/*
 * Holds the state of one update check: the newest version, the download URL and the force flag,
 * all set by onAppInit. The dialog, install and startDownload read that state, so they only work
 * after a successful check. The download runs on its own thread and posts progress and its result
 * back through a main-looper Handler. Every step reports to the listener without a null check, so
 * the listener must not be null.
 */
package com.talrator.gege.util.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGPackageUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.AppInitBean;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 * <p>
 * Construction asks /v1/app/init, keeps its config for the app (PersistentData), and compares
 * newest_version with the installed version. A newer version is offered with the server's msg;
 * update == 1 makes it forced (no way to decline). Choosing to update calls onUpdateResult(force);
 * the screen then checks its permissions and calls startDownload or install, which download url
 * and open the system installer. The same version says nothing, except that a manual check
 * reports onCheckResult(CHECK_NEWEST). An automatic check skips a version the user declined.
 */
public class VersionUpdate {

    /**
     * Values passed to onCheckResult.
     */
    public static final int CHECK_FAILED = -1;
    public static final int CHECK_NEWEST = 0;
    public static final int CHECK_NEW_VERSION = 1;

    /**
     * This MIME type makes ACTION_VIEW open the package installer.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Activity activity;
    /**
     * True when the user asked for the check; then a declined version is offered again.
     */
    private boolean manualCheck;
    private UpdateResultListener listener;
    /**
     * Bound to the main looper, so listener calls made from the download thread run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Also names the cached APK file, and is saved as the ignored version when the user declines.
     */
    private String newestVersion;
    private String apkUrl;
    private boolean force;
    /**
     * Set by startDownload and cleared on the main thread once the download ends; while it is set,
     * further startDownload calls return at once.
     */
    private boolean downloading;

    public VersionUpdate(Activity activity, UpdateResultListener listener) {
        this(activity, false, listener);
    }

    public VersionUpdate(Activity activity, boolean manualCheck, UpdateResultListener listener) {
        this.activity = activity;
        this.manualCheck = manualCheck;
        this.listener = listener;
        // The request starts during construction, and all outcomes arrive later through the
        // listener.
        checkVersion();
    }

    private void checkVersion() {
        MGRequestParams params = new MGRequestParams();
        FunctionUtils.addCommonParams(params);
        NetClient.initApp(activity, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                AppInitBean bean = response == null ? null : response.parse(AppInitBean.class);
                // A null response, a parse failure, a non-zero status and missing data are all
                // treated as a failed check.
                if (bean == null || bean.getStatus() != 0 || bean.getData() == null) {
                    listener.onCheckResult(CHECK_FAILED);
                    listener.onFinish();
                    return;
                }
                onAppInit(bean.getData());
            }
        });
    }

    private void onAppInit(AppInitBean.DataEntity data) {
        if (data.getConfig() != null) {
            // The config is saved before the version comparison, so it is kept even when no update
            // is offered.
            PersistentData.getInstance().setRedirectGuoguoConfig(data.getConfig());
        }
        newestVersion = data.getNewest_version();
        apkUrl = data.getUrl();
        // Only a value of exactly 1 forces the update.
        force = data.getUpdate() == 1;

        String currentVersion = MGPackageUtil.getVersionName(activity);
        // The server version must be strictly greater and a URL must be present: "1.10.0" against
        // "1.9.2" compares 10 with 9 and counts as newer, while equal versions do not.
        boolean newer = !TextUtils.isEmpty(apkUrl) && compareVersions(newestVersion, currentVersion) > 0;
        // Only automatic, unforced checks honour a declined version, so a forced update is shown
        // even if it was declined before.
        boolean declined = !manualCheck && !force
                && TextUtils.equals(newestVersion, PersistentData.getInstance().getIgnoredVersionName());
        if (!newer || declined) {
            // With nothing to offer, an automatic check reports only onFinish, with no check
            // result.
            if (manualCheck) {
                listener.onCheckResult(CHECK_NEWEST);
            }
            listener.onFinish();
            return;
        }
        listener.onCheckResult(CHECK_NEW_VERSION);
        // Showing a dialog on a finishing activity is avoided; the check then stops after
        // CHECK_NEW_VERSION.
        if (!activity.isFinishing()) {
            showUpdateDialog(data.getMsg());
        }
    }

    private void showUpdateDialog(String message) {
        // A forced dialog can't be cancelled and gets no negative button, so updating is the only
        // way out of it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + newestVersion)
                .setMessage(message)
                .setCancelable(!force)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached only for unforced dialogs, through back or a touch outside the
                        // dialog; unlike the negative button, it doesn't save the version as
                        // ignored.
                        listener.onFinish();
                    }
                })
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog only reports the choice; the caller then starts install or
                        // startDownload itself.
                        listener.onUpdateResult(force);
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The check compares for equality, so only this exact version stops being
                    // offered automatically; any later version is offered again.
                    PersistentData.getInstance().setIgnoredVersionName(newestVersion);
                    listener.onFinish();
                }
            });
        }
        builder.create().show();
    }

    /**
     * 安装新版本：已下载过则直接打开安装界面，否则先下载
     */
    public void install() {
        File apk = getApkFile();
        // A zero-length file counts as missing. The file name includes the version, so an APK from
        // an older version is never reused.
        if (apk.exists() && apk.length() > 0) {
            openInstaller(apk);
        } else {
            startDownload();
        }
    }

    /**
     * 下载新版本安装包，完成后打开安装界面；进度经 onStatus 报告（0-100）
     */
    public void startDownload() {
        if (downloading || TextUtils.isEmpty(apkUrl)) {
            return;
        }
        downloading = true;
        MGToastUtil.show("正在下载新版本");
        // The target path is fixed on the calling thread from newestVersion before the worker
        // thread starts.
        final File apk = getApkFile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = download(apk);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before reporting, so a new attempt can start right
                        // after a failure.
                        downloading = false;
                        if (done) {
                            listener.onComplete();
                            // onComplete is called before the installer opens, matching the
                            // listener's contract.
                            openInstaller(apk);
                        } else {
                            MGToastUtil.show("新版本下载失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the download thread. A partial file is deleted, so install() never opens it.
     */
    private boolean download(File apk) {
        // Data is written to a ".part" file and renamed only after a full read, so the final name
        // only ever points at a complete APK.
        File partial = new File(apk.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            // Connecting may take up to 15 s, and each read may wait up to 30 s before an
            // IOException ends the download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 fails before a partial file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the size is unknown; progress is then never
            // reported.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long received = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                if (total > 0) {
                    // Multiplying by 100 in long before dividing keeps precision: 4096 of 8192
                    // bytes gives 50. The lastPercent check posts at most one update per percent.
                    final int percent = (int) (received * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStatus(percent);
                            }
                        });
                    }
                }
            }
            // The streams are closed before the rename so all data is on disk; closing them again
            // in finally has no effect.
            out.close();
            in.close();
            // The rename's result decides success, so a failed rename reports a failed download.
            return partial.renameTo(apk);
        } catch (IOException e) {
            e.printStackTrace();
            // Deleted so that install() never finds a half-written file.
            partial.delete();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Close errors are swallowed, so cleanup in finally can't replace the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private File getApkFile() {
        // Lives in the app cache; mkdirs has no effect when the folder already exists.
        File folder = new File(activity.getCacheDir(), "update");
        folder.mkdirs();
        // For example, newest version "2.3.1" gives gege-2.3.1.apk.
        return new File(folder, "gege-" + newestVersion + ".apk");
    }

    private void openInstaller(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file URIs can't be passed to other apps, so a FileProvider content
            // URI is used. Its authority, the package name plus ".provider", must match a provider
            // declared in the manifest that covers this folder.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
            // Lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // Starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Compares dotted versions part by part as numbers: "1.10.0" is newer than "1.9.2". A missing
     * or non-numeric part counts as 0.
     */
    private static int compareVersions(String version, String other) {
        // A null version becomes an empty array, so every part reads as 0 and null equals "0".
        String[] a = version == null ? new String[0] : version.trim().split("\\.");
        String[] b = other == null ? new String[0] : other.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Returns the raw difference; callers only use its sign.
            int diff = partOf(a, i) - partOf(b, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int partOf(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            // Non-digits are stripped: "2-beta" becomes 2. "rc" becomes "", whose parse fails and
            // counts as 0, as does any number too large for int.
            return Integer.parseInt(parts[index].replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 更新过程回调；只有 onUpdateResult 必须实现
     */
    public static abstract class UpdateResultListener {

        /**
         * 检查结果：CHECK_NEWEST、CHECK_NEW_VERSION 或 CHECK_FAILED
         */
        public void onCheckResult(int status) {
        }

        /**
         * 检查结束且不进入更新（已是最新、检查失败或用户选择以后再说）
         */
        public void onFinish() {
        }

        /**
         * 下载进度，0-100
         */
        public void onStatus(int progress) {
        }

        /**
         * 安装包下载完成，随后打开安装界面
         */
        public void onComplete() {
        }

        /**
         * 用户选择更新
         *
         * @param force 是否强制更新
         */
        public abstract void onUpdateResult(boolean force);
    }
}
