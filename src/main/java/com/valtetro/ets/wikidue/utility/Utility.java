package com.valtetro.ets.wikidue.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class Utility {
    private static final String TAG = Utility.class.getSimpleName();

    /**
     * True when writing to external storage is already granted. Otherwise asks for it with the
     * given request code and returns false; the activity gets the answer in
     * onRequestPermissionsResult.
     */
    public static boolean requestWriteExternalStoragePermissions(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /**
     * Shows the image file of a file Uri in the view; a missing or unreadable file leaves the view
     * as it is.
     */
    public static void loadImage(Context context, ImageView imageView, Uri uri) {
        File file = new File(uri.getPath());
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            LogUtils.w(TAG, "can not load image: " + uri);
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Whether the whole item lies inside the part of the scroll view that is on screen.
     */
    public static boolean isViewFullyVisibleInHorizontalScrollView(HorizontalScrollView scrollView, View view) {
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);
        float left = view.getX();
        float right = left + view.getWidth();
        return scrollBounds.left <= left && right <= scrollBounds.right;
    }

    /**
     * The wlan0 hardware address as "AA:BB:CC:DD:EE:FF", or "02:00:00:00:00:00" when there is none.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    break;
                }

                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    if (res.length() > 0) {
                        res.append(":");
                    }
                    res.append(String.format("%02X", b));
                }
                return res.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
