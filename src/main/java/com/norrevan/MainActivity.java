/*
 * Home screen of the app. onCreate sets up Umeng statistics, the update check and feedback sync,
 * fills the storage ring and text through showStorage, and starts CoreService and MemoryWarn.
 * onDestroy starts both services again so they keep running after the screen closes. onStart also
 * calls showStorage, so the figures refresh each time the screen becomes visible. Click handlers
 * open the feature screens and log a Umeng event, and the back key must be pressed twice within
 * waitTime to exit.
 */
package com.norrevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.root.RootAdvert;
import com.lanranex.youxizhushou.QuYuMainActivity;
import com.norrevan.service.CoreService;
import com.norrevan.service.DownService;
import com.norrevan.service.MemoryWarn;
import com.norrevan.util.AppUtil;
import com.norrevan.util.RoundProgressBar;
import com.norrevan.util.SDAndMemoryUril;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
    private TextView textview;
    private RoundProgressBar progressBar;

    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
     * always prompt.
     */
    private long exitTime = 0;
    private long waitTime = 2000;// 判断两次返回的时间间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity);
        // 友盟的一些统计、更新，反馈等功能
        this.initUmeng();
        // 实现进度圆环
        this.showStorage();

        // 启动后台服务
        Intent intent = new Intent(this, CoreService.class);
        // Starting a service that is already running delivers another start request instead of
        // creating a second instance.
        this.startService(intent);
        Intent intent_memoryservice = new Intent(this, MemoryWarn.class);
        this.startService(intent_memoryservice);
    }

    // 实现进度圆环，以及文本信息
    private void showStorage() {
        textview = (TextView) findViewById(R.id.main_text);
        progressBar = (RoundProgressBar) findViewById(R.id.main_progressbar);
        String availableSize = SDAndMemoryUril.getSDAvailableSize(this);// 剩余内存
        String countSize = SDAndMemoryUril.getSDTotalSize(this);// 总内存
        this.progressThread();
        String data = this.getResources().getString(R.string.main_momory);
        // The string resource's placeholders are filled in order with the installed app count, the
        // free size and the total size.
        data = String.format(data, AppUtil.getTotalApp(MainActivity.this), availableSize, countSize);
        textview.setText(data);// 赋值
    }

    // 设置当前的进度值
    private void progressThread() {
        // Counts up to percentage + 9 in 10 ms steps: 60 gives 70 steps, last value 69, about 0.7 s.
        final int percentage = SDAndMemoryUril.getpercentage(MainActivity.this);
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < percentage + 10; i++) {
                    final int index = i;
                    // setProgress touches a view, so each value is posted to the UI thread while
                    // the worker only counts and sleeps.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(index);
                        }
                    });
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    // 友盟的统计、更新、反馈初始化
    private void initUmeng() {
        // Automatic per-activity duration tracking is off, so page statistics come from the
        // onResume and onPause calls below.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        // Returning within 60 000 ms counts as the same session.
        MobclickAgent.setSessionContinueMillis(1 * 60 * 1000);
        // Update checks also run on mobile data, not only on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        // Fetches any replies to earlier feedback.
        agent.sync();
    }

    // 此处为实现按两次返回退出程序
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10 000 ms against exitTime 0 gives 10 000 ≥ 2000, so the prompt
            // shows and exitTime becomes 10 000. A press at 11 500 then gives 1500 < 2000 and
            // exits, while one at 12 500 would prompt again.
            if (currentTime - exitTime >= waitTime) {
                Toast.makeText(this, "再按一次退出本程序", Toast.LENGTH_SHORT).show();
                exitTime = currentTime;
            } else {
                this.finish();
                // 完全退出后台
                ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                // After finishing, the app's own package is also stopped through the
                // ActivityManager.
                activityMgr.restartPackage(getPackageName());
            }
            // Returning true consumes the back key, so the default back handling does not close
            // the screen on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 此处为利用友盟统计top_activity功能需要加上此代码
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // MobclickAgent.onPause runs before super.onPause and onResume after super.onResume, so
        // each reported visit has a matching start and end.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Starting the services again here keeps them running after this activity is destroyed.
        Intent intent = new Intent(this, CoreService.class);
        this.startService(intent);
        Intent intent_memoryservice = new Intent(this, MemoryWarn.class);
        this.startService(intent_memoryservice);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.showStorage();
    }

    // 下面为主界面的点击事件
    public void main_more(View v) { // 更多游戏

        Intent intent = new Intent(MainActivity.this, QuYuMainActivity.class);
        MainActivity.this.startActivity(intent);
        MobclickAgent.onEvent(this, "main_more");

    }

    public void main_root(View v) { // 超级root
        Intent intent = new Intent(MainActivity.this, RootAdvert.class);
        MainActivity.this.startActivity(intent);
        MobclickAgent.onEvent(this, "main_root");
    }

    public void main_apkclear(View v) { // 安装包清理
        Intent intent = new Intent(MainActivity.this, APKClear.class);
        MainActivity.this.startActivity(intent);
        MobclickAgent.onEvent(this, "main_apkclear");
    }

    public void main_uninstall(View v) { // 卸载大师
        Intent intent = new Intent(MainActivity.this, UninstallActivity.class);
        MainActivity.this.startActivity(intent);
        MobclickAgent.onEvent(this, "uninstall");
    }

    public void main_dustbinclear(View v) { // 垃圾清理
        Intent intent = new Intent(MainActivity.this, DustbinClearActivity.class);
        MainActivity.this.startActivity(intent);
        MobclickAgent.onEvent(this, "main_dustbinclear");
    }

    public void main_jiasu(View v) { // 一键加速
        Intent intent = new Intent(MainActivity.this, Jiasu.class);
        MainActivity.this.startActivity(intent);
        MobclickAgent.onEvent(this, "main_jiasu");
    }

    // 调用之前下载机制
    public void download(final String appName, final String file) {
        // Hands the url and name to DownService; the app name is sent both as name and as the
        // notification name.
        Intent intent = new Intent(this, DownService.class);
        intent.putExtra("url", file);
        intent.putExtra("name", appName);
        intent.putExtra("noticName", appName);
        startService(intent);
    }

    // 打开指定包名的应用
    public static void openApp(Context mContext, String packageName) {
        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity, and then nothing is started.
        PackageManager pm = mContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    // 热点问题的页面点击事件
    public void pop_wenti(View view) {
        Intent pop_intent = new Intent(MainActivity.this, Pop_wenti.class);
        startActivity(pop_intent);
    }

    // 用户意见的页面点击事件
    public void pop_fankui(View view) {
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
    }

    // 给个好评的页面点击事件
    public void pop_haoping(View view) {
        // A market URI with this app's package id opens its store listing in whichever store app
        // handles market links.
        String mAddress = "market://details?id=" + this.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(mAddress));
        startActivity(marketIntent);
    }

    // 分享软件
    public void pop_fenxiang(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "hi，我刚刚使用“一键卸载大师”卸载掉手机中的顽固软件，现在手机已焕然一新，你也来试试吧！下载地址：http://android.myapp.com/myapp/detail.htm?apkName="
                + getPackageName());
        // 设置FLAG_ACTIVITY_NEW_TASK
        // 如果要在非activity之外启动一个activity则必须加上
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lists every app that accepts plain-text sends.
        startActivity(Intent.createChooser(intent, "选择分享类型"));
    }

    /**
     * Opens the settings screen and logs the event.
     */
    public void main_menu_onclick(View view) {
        Intent intent = new Intent(MainActivity.this, SetActivity.class);
        startActivity(intent);
        MobclickAgent.onEvent(this, "main_Setactivity");
    }

}
