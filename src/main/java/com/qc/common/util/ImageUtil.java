package com.qc.common.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.en.data.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import the.one.base.BaseApplication;

/**
 * Images of the app's storage: the user's icon, picked pictures, background files and covers.
 */
public class ImageUtil {

    /**
     * The user's icon, saved at login and when a new one is picked.
     */
    public static String getIconPathName() {
        return Data.getAppPath() + "/icon.jpg";
    }

    /**
     * Shows the saved icon when the user has one; otherwise the view keeps its picture.
     */
    public static void updateIcon(ImageView imageView, JSONObject user) {
        String icon = user == null ? null : user.getString("icon");
        if (icon != null && !icon.isEmpty()) {
            Drawable drawable = getDrawable(new File(getIconPathName()));
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * The image in the file, or null when it is missing or no image.
     */
    public static Drawable getDrawable(File file) {
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
    }

    /**
     * Copies a picked image to the file, replacing an earlier one; false when nothing was copied.
     */
    public static boolean saveImageUri(Uri uri, ContentResolver resolver, File file) {
        FileUtil.createFile(file.getAbsolutePath());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            FileUtil.copy(in, out);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
        return file.length() > 0;
    }

    /**
     * Shows the cover of the address from the cover cache (Data.getImgPath()[0]), where it is
     * fetched once under a name made from the address; a missing or failed cover leaves the view
     * hidden.
     */
    public static void showCover(ImageView imageView, String url) {
        imageView.setVisibility(View.GONE);
        imageView.setTag(url);
        if (url == null) {
            return;
        }
        File file = new File(Data.getImgPath()[0], UUID.nameUUIDFromBytes(url.getBytes()) + ".jpg");
        Schedulers.io().scheduleDirect(() -> {
            Drawable drawable = file.isFile() || DownloadUtil.downloadFile(url, file.getAbsolutePath()) ? getDrawable(file) : null;
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                // a recycled row shows another cover by now
                if (drawable != null && url.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        });
    }
}
