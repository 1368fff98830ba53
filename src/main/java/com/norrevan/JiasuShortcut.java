/*
 * Runs the one-tap speed-up when started from a home-screen shortcut. rectView reads the icon
 * bounds from the launch intent, places an animated ball over that spot, queues message 1 on
 * mHandler for 3.5 s later and starts clearAPP. clearAPP works on a worker thread and kills the
 * background processes of packages that have running services, skipping this app and system apps.
 * Message 1 shows a toast and closes the screen, and an intent without bounds closes it at once.
 */
package com.norrevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.util.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("NewApi")
public class JiasuShortcut extends Activity {

    private TextView textview;
    private Rect rect;
    private FrameLayout Frame_main;
    private LinearLayout linearLayout;
    private LinearLayout linear1;
    private ImageView clear_ball;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before rectView, whose findViewById calls return null without it.
        setContentView(R.layout.activity_jiasu_short);
        // 获得view的位置，以及高宽
        rectView();
        // 统计点击数
        MobclickAgent.onEvent(this, "shortcut_clear");
    }

    // 杀死除本程序和系统程序之外的后台程序
    private void clearAPP() {
        final PackageManager packageManager = getPackageManager();
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        new Thread() {
            public void run() {
                // At most 100 services are listed; a package with several services appears, and
                // may be killed, more than once.
                List<RunningServiceInfo> list = activityManager.getRunningServices(100);
                for (int i = 0; i < list.size(); i++) {
                    RunningServiceInfo info = list.get(i);
                    String packageName = info.service.getPackageName();
                    try {
                        // Throws for a package that is no longer installed; the catch below skips
                        // that entry and the loop goes on.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        if (null != packageName && null != applicationInfo) {
                            Log.e("加速界面输出包名", "package:" + packageName);
                            if (!packageName.equals(getPackageName())) {
                                if (!PackageUtils.isSystemApplication(packageManager, packageName)) {
                                    // Ends only the package's background processes and needs the
                                    // KILL_BACKGROUND_PROCESSES permission.
                                    activityManager.killBackgroundProcesses(packageName);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    // 根据快捷方式在桌面上的位置（Intent.getSourceBounds()）摆放加速动画，
    // 没有位置信息时直接关闭
    @SuppressWarnings("deprecation")
    private void rectView() {
        Intent intent = getIntent();
        rect = intent.getSourceBounds();
        if (rect != null) {
            Log.e("输出rect的所有有关值", "rect.left:" + rect.left + "rect.right:" + rect.right + "rect.top:" + rect.top
                + "rect.bottom:" + rect.bottom + "rect.width:" + rect.width() + "rect.height:" + rect.height());
            linearLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
            textview = new TextView(this);
            Frame_main = (FrameLayout) findViewById(R.id.shortcut);
            clear_ball = (ImageView) findViewById(R.id.clean_scroll);
            // Dividing first: a 144 px wide icon gives a 20 × 5 = 100 px ball, and a 144 px tall
            // one shifts the frame down 7 px.
            int w = rect.width() / 7 * 5;
            int h = rect.height() / 20;// 调整高度
            // For this brand the frame is not shifted and the ball takes the full icon width.
            if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                h = 0;// 对于小米机加上这个就是高度上不调整
                w = rect.width();
            }
            // Zeroed so the frame margins set below count from the content's top-left corner.
            FrameLayout.LayoutParams par0 = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
            par0.leftMargin = 0;
            par0.topMargin = 0;
            linearLayout.setLayoutParams(par0);

            FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) clear_ball.getLayoutParams();
            par.width = w;
            par.height = w;
            clear_ball.setLayoutParams(par);

            LinearLayout.LayoutParams par1 = (LinearLayout.LayoutParams) Frame_main
                .getLayoutParams();
            par1.width = rect.width();
            par1.height = rect.height();
            par1.leftMargin = rect.left;
            // Bounds are in screen coordinates but the content starts below the status bar: top
            // 300, status bar 50 and h 7 give a margin of 257.
            par1.topMargin = rect.top - getStatusBarHeight(JiasuShortcut.this) + h;
            linearLayout.updateViewLayout(Frame_main, par1);
            Animation animation = AnimationUtils.loadAnimation(JiasuShortcut.this, R.anim.tip);
            clear_ball.startAnimation(animation);
            mHandler.sendEmptyMessageDelayed(1, 3500);
            clearAPP();
        } else {
            finish();
        }
    }

    // 获得通知栏高度
    public static int getStatusBarHeight(Context context) {
        int height = 0; // 狀態欄高度

        try {
            // Reads the internal status_bar_height id by reflection; any failure leaves the height
            // at 0, which places the frame at rect.top plus h.
            Class<?> c1 = Class.forName("com.android.internal.R$dimen");
            Object obj1 = c1.newInstance();
            Field field1 = c1.getField("status_bar_height");
            int id = Integer.parseInt(field1.get(obj1).toString());
            height = context.getResources().getDimensionPixelSize(id);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.e("", "brand==" + Build.BRAND);

        return height;
    }

    /**
     * Built on the main thread together with the activity, so the toast and finish run there;
     * super keeps normal delivery, and only what == 1 acts.
     */
    Handler mHandler = new Handler() {
        @Override
        // 动画播放一段时间后提示加速完成并关闭
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(JiasuShortcut.this, "加速完成", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

}
