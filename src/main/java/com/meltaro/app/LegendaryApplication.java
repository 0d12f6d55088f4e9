/*
 * Application subclass that, at process start, resolves the cache directory, derives JSON and
 * image cache paths from it, and initializes the request and image-loading managers. Its static
 * fields hold login state that screens read and write, and it offers process exit and package-info
 * lookup.
 */
package com.meltaro.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.utils.RequestManager;
import com.meltaro.app.utils.SDCardUtils;

public class LegendaryApplication extends Application {

    public static String token = "";
    public static String id = "";
    public static String name = "";
    public static boolean isLogin;

    public static  String cachePath = ""; // 缓存目录

    public static String jsonPath = "";// 缓存Json数据的路劲

    public static String imagePath = ""; // 缓存图片的路劲

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * 结束当前进程
     */
    public void exitApp() {
        Process.killProcess(Process.myPid());
    }

    private void init() {
        cachePath = SDCardUtils.getAppCachePath(this,false);
        // These are plain concatenations, so they name subdirectories only if cachePath ends with
        // a separator.
        jsonPath = cachePath + "json";
        imagePath = cachePath + "image";

        RequestManager.init(cachePath,this);
        ImageLoadManager.ImageCacheParams params = new ImageLoadManager.ImageCacheParams(
                this, "bitmap");

        // A quarter of the memory budget goes to the bitmap memory cache.
        params.setMemCacheSizePercent(0.25f);
        params.initDiskCacheOnCreate = true;
        ImageLoadManager.getInstance().init(params);
    }

    /**
     * 得到自定义的applciation 的信息
     * @return
     */
    public  PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // Falls back to an empty PackageInfo, so callers never receive null even when the lookup
        // fails.
        if (pi == null) {
            pi = new PackageInfo();
        }

        return pi;

    }
}
