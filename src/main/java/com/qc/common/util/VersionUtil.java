/*
 * Reads the app's version name, version code and label from PackageManager, and caches them in
 * static fields once initVersion runs. The version name gives a release channel, and existUpdate
 * compares a version against a release tag. One update path opens a browser page. The other
 * downloads the APK on a background thread while the main thread polls the file's length once a
 * second to draw progress. The static updateComplete flag is shared between the download thread
 * and that poller. Installing hands the APK to the system through a FileProvider URI.
 */
package com.qc.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import the.one.base.util.QMUIDialogUtil;
import the.one.base.util.ToastUtil;

public class VersionUtil {
    public static String versionName;
    public static int versionCode;
    public static String appName;

    private static boolean updateComplete;

    public static void initVersion(Context context) {
        versionName = getVersionName(context);
        versionCode = getVersionCode(context);
        appName = getAppName(context);
    }

    public static String getVersionName(Context context) {
        // The local variable below hides the field, so this getter never stores its result. Only
        // initVersion fills the cache.
        if (versionName != null) {
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // A zero code counts as not cached, so a real code of 0 would be looked up again on each
        // call.
        if (versionCode != 0) {
            return versionCode;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppName(Context context) {
        if (appName != null) {
            return appName;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String appName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getAppChannel(Context context) {
        String appChannel;
        String version = getVersionName(context);
        if (version != null) {
            String[] parts = version.split("\\.");
            if (parts.length - 1 <= 2) {
                appChannel = "RELEASE";
            } else {
                appChannel = "DEV";
            }
        } else {
            appChannel = "UNKNOWN";
        }
        return appChannel;
    }

    public static void copyTextToClipboard(Context context, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText("label", content);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(context, "文本已复制到剪贴板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * href is treated as a path appended to a fixed site root. When it is null, a fixed releases
     * page opens instead.
     */
    public static void updateApp(Activity activity, String versionName, String href) {
        QMUIDialogUtil.showSimpleDialog(activity,
                "存在新版本【" + versionName + "】", "是否前往下载最新版本？",
                new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int which) {
                        Uri uri;
                        if (href != null) {
                            uri = Uri.parse("https://gitee.com" + href);
                        } else {
                            uri = Uri.parse("https://gitee.com/example/MyComic/releases");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                }).showWithImmersiveCheck();
    }

    /**
     * The caller's listener is attached to the cancel action. Confirming dismisses the dialog and
     * starts the download on a new thread. setCancelable(false) stops the user from closing the
     * dialog without choosing.
     */
    public static void updateApp(Activity activity, String versionName, String browserDownloadUrl,
                                 String content, long fileSize, QMUIDialogAction.ActionListener listener) {
        String size = String.format(Locale.CHINA, "约%s，", FileUtil.getFileSize(fileSize));
        QMUIDialogUtil.showPositiveDialog(activity,
                "存在新版本【" + versionName + "】", size + "是否更新最新版本？\n\n" + content,
                "取消", listener,
                "确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int which) {
                        dialog.dismiss();
                        new Thread(() -> {
                            // Reset before the progress dialog starts polling, so a true value
                            // left from an earlier run cannot end the polling early.
                            updateComplete = false;
                            File apkFile = new File(Data.getAppPath(), "MyComic.apk");
                            // showDialog only schedules work on the main thread, so the dialog
                            // runs while the download proceeds here.
                            showDialog(activity, apkFile, versionName, fileSize);
                            String savedVersionTag = SettingEnum.APK_VERSION_TAG.value();
                            // The download is skipped only when the file exists, has exactly
                            // fileSize bytes and the saved tag equals versionName. The tag is
                            // saved before downloading, so an interrupted download still fails the
                            // length check next time.
                            if (!apkFile.exists() || apkFile.length() != fileSize ||
                                    !Objects.equals(savedVersionTag, versionName)) {
                                SettingEnum.APK_VERSION_TAG.setValue(versionName);
                                DownloadUtil.downloadFile(browserDownloadUrl, apkFile.getAbsolutePath());
                            }
                            // Set once downloadFile returns. The poller uses it to tell a finished
                            // but short download from one still running.
                            updateComplete = true;
                        }).start();
                    }
                }).setCancelable(false);
    }

    /**
     * The authority must match the app's declared FileProvider, and the read grant lets the
     * installer open the content URI.
     */
    private static void install(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()
                + ".fileProvider", apkFile);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    private static void showDialog(Activity activity, File apkFile, String versionName, long fileSize) {
        // Called from the download thread, so the dialog is built on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            QMUIDialog.CustomDialogBuilder builder = new QMUIDialog.CustomDialogBuilder(activity);
            builder.setTitle(String.format("MyComic更新\n【%s】->【%s】", VersionUtil
                    .getVersionName(activity), versionName));
            builder.setLayout(R.layout.module_progress);
            builder.addAction(0, "退出", QMUIDialogAction.ACTION_PROP_NEUTRAL, new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int which) {
                    activity.finish();
                }
            });
            builder.addAction(0, "安装", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int which) {
                    // Installs only when the file has exactly the expected size. A partial file
                    // shows a toast instead.
                    if (apkFile.exists() && apkFile.length() == fileSize) {
                        install(activity, apkFile);
                    } else {
                        ToastUtil.show("暂未下载完成...");
                    }
                }
            });
            QMUIDialog dialog = builder.create();
            dialog.setCancelable(false);
            QMUIProgressBar progressBar = dialog.findViewById(R.id.progressBar);
            QMUIRoundButton roundButton = dialog.findViewById(R.id.roundButton);
            dialog.show();
            QMUIButton btText = dialog.findViewById(R.id.btText);
            QMUIButton btError = dialog.findViewById(R.id.btError);
            btText.setVisibility(View.VISIBLE);
            btError.setVisibility(View.GONE);
            File destFile = new File(Data.getAppPath(), "MyComic.apk");
            // A file already at full size shows 100% at once and skips polling. Otherwise the
            // first check runs with no delay.
            if (destFile.length() == fileSize) {
                progressBar.setProgress(100, false);
                roundButton.setText(String.format(Locale.CHINA, "%s/%s【%s%%】", FileUtil.getFileSize(destFile),
                        FileUtil.getFileSize(fileSize), 100));
            } else {
                updateProgress(dialog, progressBar, roundButton, destFile, fileSize, 0);
            }
        });
    }

    /**
     * Each call posts one check on the current thread's Handler. It is first called on the main
     * thread, and later checks are posted from that same thread. Checks repeat every 1000 ms while
     * the file is short and the download is unfinished.
     */
    private static void updateProgress(QMUIDialog dialog, QMUIProgressBar progressBar,
                                       QMUIRoundButton roundButton, File destFile, long fileSize, long delay) {
        new Handler().postDelayed(() -> {
            // Integer percentage, for example 2,500,000 of 10,000,000 bytes gives 25.
            int progress = (int) (destFile.length() * 100 / fileSize);
            progressBar.setProgress(progress);
            roundButton.setText(String.format(Locale.CHINA, "%s/%s【%s%%】", FileUtil.getFileSize(destFile),
                    FileUtil.getFileSize(fileSize), progress));
            if (destFile.length() < fileSize && !updateComplete) {
                updateProgress(dialog, progressBar, roundButton, destFile, fileSize, 1000);
            } else if (destFile.length() < fileSize && updateComplete) {
                QMUIButton btText = dialog.findViewById(R.id.btText);
                QMUIButton btError = dialog.findViewById(R.id.btError);
                btText.setVisibility(View.GONE);
                btError.setVisibility(View.VISIBLE);
                ToastUtil.show(btError.getText());
            } else {
                ToastUtil.show("下载完毕！");
            }
        }, delay);
    }

    /**
     * Returns true only when tag is newer. Equal strings, a null argument or a part that is not a
     * number all give false.
     */
    public static boolean existUpdate(String version, String tag) {
        if (version == null || tag == null || tag.equals(version)) {
            return false;
        }
        // Every "v" is removed, so "v1.2" and "1.2" compare the same.
        version = version.replace("v", "");
        tag = tag.replace("v", "");
        // "."分隔后各自比较
        String[] verArr = version.split("\\.");
        String[] tagArr = tag.split("\\.");
        try {
            // Parts are compared as numbers from the left. For "1.2.10" against "1.3", the first
            // parts are equal and 2 < 3, so an update exists.
            for (int i = 0, len = Math.min(verArr.length, tagArr.length); i < len; i++) {
                if (Integer.parseInt(verArr[i]) > Integer.parseInt(tagArr[i])) {
                    return false;
                } else if (Integer.parseInt(verArr[i]) < Integer.parseInt(tagArr[i])) {
                    return true;
                }
            }
            // All shared parts are equal, so a longer tag counts as newer. "1.2" against "1.2.1"
            // gives true, and "1.2.0" against "1.2" gives false.
            return verArr.length < tagArr.length;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
