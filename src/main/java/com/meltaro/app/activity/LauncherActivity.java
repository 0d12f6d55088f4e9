/*
 * Splash screen that decides where the app goes next. onCreate runs four steps in order: show the
 * launch image cached from an earlier run, read the installed version and ask the server about
 * updates, restore a saved login, and fetch the next launch image URL. Only message 0 on mHandler
 * moves on to HomeActivity. The update check posts it after two seconds when no update is needed,
 * the check fails, or the user declines; a failed download posts it at once. After a successful
 * download the package installer is opened instead. Back and the other listed keys are swallowed,
 * so the user cannot leave early.
 */
package com.meltaro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.bean.LaunchImageDataEntity;
import com.meltaro.app.bean.UpdateEntity;
import com.meltaro.app.bean.UserProfile;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.image.ImageLoader;
import com.meltaro.app.task.CheckUpdateTask;
import com.meltaro.app.task.GetLaunchAdTask;
import com.meltaro.app.task.GetUserProfileTask;
import com.meltaro.app.utils.Base64;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.LegendaryHandler;
import com.meltaro.app.utils.MobileDeviceUtil;
import com.meltaro.app.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <pre>
 * 启动之前，欢迎页 的activity
 * </pre>
 */
public class LauncherActivity extends Activity {
    /**
     * 当前程序版本名称
     */
    private String versionName;

    /**
     * 当前程序版本名称Code
     */
    private int versionCode;

    /**
     * 进度对话框
     */
    private ProgressDialog pBar;

    /**
     * 展示的图片
     */
    private ImageView imageview;

    /**
     * 图片加载器
     */
    private ImageLoader mImageLoader;
    /**
     * Screen size in pixels, passed to the image loader as the target size for both the cached
     * image shown now and the one fetched for later.
     */
    private int width;
    private int height;

    /**
     * 处理handler
     */
    private Handler mHandler = new LegendaryHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only case. finish() removes the splash so Back from HomeActivity
            // does not return here.
            switch (msg.what) {
            case 0:
                Intent intent = new Intent(LauncherActivity.this,
                        HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legendary_launcher_layout);
        initView();
        initData();
        quickLogin();
        loadImageViewData();
    }

    /**
     * Shows the image whose URL loadImageViewData saved on an earlier launch. On a first launch
     * the default "" skips the load and the view keeps its layout content.
     */
    private void initView() {
        mImageLoader = ImageLoadManager.getImageLoader();
        imageview = (ImageView) findViewById(R.id.lanucher_image);
        width = MobileDeviceUtil.getInstance(getApplicationContext())
                .getScreenWidth();
        height = MobileDeviceUtil.getInstance(getApplicationContext())
                .getScreenHeight();
        // getInstance is called before each group of static PreferenceUtils reads and writes in
        // this activity; its return value is not used.
        PreferenceUtils.getInstance(getApplicationContext());
        String imageUrl = PreferenceUtils.getStringValue("launch_image_url", "");
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageLoader.get(imageUrl, imageview, mImageLoader
                    .getImageLoadListener(R.drawable.white,
                            R.drawable.loading_error), width, height);
        }
    }

    /**
     * Volley listener that leaves null views alone. An error shows errorImageResId, and a response
     * with a bitmap shows that bitmap. A response without a bitmap, as Volley delivers immediately
     * while a load is pending, shows defaultImageResId. A resource id of 0 means "leave the view
     * unchanged" for both drawables.
     */
    public static com.android.volley.toolbox.ImageLoader.ImageListener getImageListener(final ImageView view,
            final int defaultImageResId, final int errorImageResId) {
        return new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (view != null && errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response,
                    boolean isImmediate) {
                if (view != null) {
                    if (response.getBitmap() != null) {
                        view.setImageBitmap(response.getBitmap());
                    } else if (defaultImageResId != 0) {
                        view.setImageResource(defaultImageResId);
                    }
                }
            }
        };
    }

    /**
     * 加载远端图片 地址
     */
    private void loadImageViewData() {
        GetLaunchAdTask mGetLaunchAdTask = new GetLaunchAdTask(this) {
            /**
             * 更新UI
             *
             * @return void
             */
            @Override
            public void updateUI(LaunchImageDataEntity basic) {
                // Error code "0" marks success; any other code, or a null body, leaves the stored
                // URL as it was.
                if (basic != null
                        && basic.getErrorCode().equals("0")) {
                    if (basic.getData() != null) {
                        String url = basic.getData().getImgUrl();
                        // The URL is stored even when empty. An empty value makes initView skip
                        // the image on the next launch.
                        PreferenceUtils.setStringValue("launch_image_url", url);
                        if (!TextUtils.isEmpty(url)) {
                            // The image is loaded with no target view, so nothing changes on
                            // screen now. The stored URL is what initView displays on a later
                            // launch.
                            mImageLoader.get(url, null, mImageLoader
                                            .getImageLoadListener(R.drawable.loading,
                                                    R.drawable.loading_error), width,
                                    height);
                        }
                    }
                }
            }

            /**
             * 更新失败Ui
             *
             * @param errorMessage
             * @return void
             */
            @Override
            public void upadteErroUI(String errorMessage) {
            }
        };
        // Runs silently in the background; the splash shows no progress for this request.
        mGetLaunchAdTask.setShowProgress(false);
        mGetLaunchAdTask.sendRequest(Request.Method.GET, LaunchImageDataEntity.class);
    }

    /**
     * The package lookup must come first: the update request sends versionCode, and quickLogin,
     * called after this method, reads it too. If the lookup fails, versionCode stays 0.
     */
    private void initData() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CheckUpdateTask mCheckUpdateTask = new CheckUpdateTask(this) {
            /**
             * 更新UI
             *
             * @return void
             */
            @Override
            public void updateUI(UpdateEntity basic) {
                // Either the update dialog is shown or the home screen follows after a delay.
                // Navigation then depends on the user's choice in doNewVersionUpdate.
                if (basic != null) {
                    if (basic.isNeedUpdate()) {
                        doNewVersionUpdate(basic.getCurrentVersion(),
                                basic.getUrl());
                    } else {
                        // The 2000 ms delay keeps the splash visible for two seconds before
                        // HomeActivity opens.
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            }

            /**
             * 请求失败提示
             *
             * @param errorMessage
             * @return void
             */
            @Override
            public void upadteErroUI(String errorMessage) {
                super.upadteErroUI(errorMessage);
                // A failed check must still leave the splash, or the app would stay on this
                // screen.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

        };

        mCheckUpdateTask.setShowProgress(false);
        Map<String, String> params = new HashMap<String, String>();
        // Sends the numeric versionCode as text, e.g. versionCode 7 becomes "7"; versionName is
        // used only in the dialog text.
        params.put("Version", String.valueOf(versionCode));
        mCheckUpdateTask.sendRequest(Request.Method.POST, params, UpdateEntity.class,
                false);
    }

    /**
     * 更新信息
     *
     * @param newVersionId
     * @param url
     */
    private void doNewVersionUpdate(final String newVersionId,
            final String url) {
        // Example: versionName "1.2" and newVersionId "1.3" produce "当前版本:1.2, 发现新版本:1.3, 是否更新?".
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(versionName);
        sb.append(", 发现新版本:");
        sb.append(newVersionId);
        sb.append(", 是否更新?");
        Dialog dialog = new AlertDialog.Builder(LauncherActivity.this)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                // 设置内容
                .setPositiveButton("更新",// 设置确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // pBar is created here, before downFile, because downFile and the
                                // callbacks it posts use pBar directly.
                                pBar = new ProgressDialog(LauncherActivity.this);
                                // 设置进度条的标题
                                pBar.setTitle("正在下载");
                                // 设置进度条的信息
                                pBar.setMessage("请稍候...");
                                // 设置进度条的样式
                                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                downFile(url);
                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            // Declining behaves like "no update needed": the home screen follows
                            // after two seconds.
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // 点击"暂不更新"按钮之后进入主页
                                mHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * With an empty url nothing is shown, no thread starts and no message is sent.
     */
    void downFile(final String url) {
        if (!TextUtils.isEmpty(url)) {
            pBar.show();
            // The download blocks on network and file I/O, so it runs on a new thread. Dialog and
            // navigation work goes back to the main thread through mHandler.post.
            new Thread() {
                public void run() {
                    // The directory ends with "/" because download joins it to the file name by
                    // plain concatenation. update opens this same path.
                    boolean flag = download(url, "/sdcard/Legendary/", "Legendary.apk");
                    if (flag)
                        down();
                    else
                        // 下载失败时提示并进入主页
                        mHandler.post(new Runnable() {
                            public void run() {
                                // The spinner is cancelled before the toast. The home screen then
                                // opens at once, without the usual two-second delay.
                                pBar.cancel();
                                CommonUtility.showToast(LauncherActivity.this, "下载失败，请稍后再试");
                                mHandler.sendEmptyMessage(0);
                            }
                        });
                }
            }.start();

        }
    }

    /**
     * Called from the download thread, so the dialog and the installer intent are moved to the
     * main thread by posting to mHandler.
     */
    void down() {
        // 下载完成后，直接安装
        mHandler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });

    }

    /**
     * Opens the APK that download wrote to /sdcard/Legendary/Legendary.apk; the path here must
     * match the one passed in downFile. No message 0 is sent, so the splash stays underneath.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/Legendary/Legendary.apk"),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
    /**
     * 自动磨人登陆
     *
     * @param
     * @return void
     */
    private void quickLogin() {
        // Runs after initData, so versionCode is already set when the version check below reads
        // it.
        PreferenceUtils.getInstance(getApplicationContext());
        // Cleared first so a value left from earlier in the same process is not reused when no
        // token is stored.
        LegendaryApplication.token = "";
        String token = PreferenceUtils.getStringValue("token", "");
        if (!TextUtils.isEmpty(token)) {
            LegendaryApplication.token = new String(Base64.decode(token));
        }
        // When versionCode is 1 or less, the saved username and password are removed. This
        // includes 0, which remains when the package lookup in initData failed.
        if(versionCode <= 1){
            // 删除用户名密码
            PreferenceUtils.removeKeyValue("username");
            PreferenceUtils.removeKeyValue("password");
        }
        if (!TextUtils.isEmpty(LegendaryApplication.token)) {
            String url = null;
            try {
                // The token is URL-encoded because it goes into a query parameter. If encoding
                // throws, url stays null and no profile request is sent.
                url = URLEncoder.encode(LegendaryApplication.token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url)) {
                GetUserProfileTask mGetUserProfileTask = new GetUserProfileTask(
                        this) {
                    /**
                     * 更新UI
                     *
                     * @return void
                     */
                    @Override
                    public void updateUI(UserProfile basic) {
                        if (basic != null
                                && basic.getErrorCode().equals("0")) {
                            // On success, the user's id, name and login flag are written to static
                            // fields on LegendaryApplication, which other screens read.
                            LegendaryApplication.id = basic.getID();
                            LegendaryApplication.name = basic.getName();
                            // 用户登陆成功
                            LegendaryApplication.isLogin = true;
                            // 保存信息
                            PreferenceUtils.setStringValue("token", Base64
                                    .encode(LegendaryApplication.token
                                            .getBytes()));
                            // Result code 200 is the same value LoginActivity sets after a
                            // successful login.
                            LauncherActivity.this.setResult(200);

                        }
                    }

                    /**
                     * 请求失败提示
                     *
                     * @param errorMessage
                     * @return void
                     */
                    @Override
                    public void upadteErroUI(String errorMessage) {
                    }
                };
                mGetUserProfileTask.setShowProgress(false);
                mGetUserProfileTask.setUrlParam("token=" + url);
                mGetUserProfileTask.sendRequest(Request.Method.GET, UserProfile.class);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listed keys return true without calling super, so they are consumed here; Back cannot
     * close the splash. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_STAR:
        case KeyEvent.KEYCODE_SYM:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            break;
        default:
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Returns true only when the response is 200 and the whole body has been written to dirPath +
     * fileName. Any other status reaches the final return false, and an exception also returns
     * false. The finally block shuts down the client's connection manager on every path.
     */
    private boolean download(String strUrl, String dirPath, String fileName) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(strUrl);
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                InputStream in = null;
                FileOutputStream fos = null;
                File file = null;
                File dir = new File(dirPath);
                // Creates the directory and any missing parents so that the FileOutputStream below
                // can create the file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Plain concatenation: "/sdcard/Legendary/" + "Legendary.apk" gives
                // "/sdcard/Legendary/Legendary.apk", so dirPath must end with a separator. An
                // existing file is overwritten.
                String filePath = dirPath + fileName;
                byte[] bytes = new byte[4096];
                int j;
                file = new File(filePath);
                fos = new FileOutputStream(file);
                in = entity.getContent();
                // Copies in 4096-byte chunks; read returns -1 at the end of the body, and only the
                // j bytes actually read are written each time.
                while ((j = in.read(bytes)) != -1) {
                    fos.write(bytes, 0, j);
                }
                fos.flush();
                fos.close();
                return true;
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return false;
    }
}
