/*
 * Settings screen. onCreate shows the version string. The click handlers log a Umeng event and
 * then do one of several things: add a home-screen shortcut to JiasuShortcut, open the whitelist
 * or question screen, start feedback, open the store page, share the app, or run a manual update
 * check whose result comes back through a listener. pop_shorcut finishes the screen after sending
 * its broadcast.
 */
package com.norrevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.util.AppUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetActivity extends Activity {

    TextView update_Version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_set);
        update_Version = (TextView) findViewById(R.id.set_version);
        String data = this.getResources().getString(R.string.set_version);
        // The set_version resource's placeholder receives the value from AppUtil.getVersion.
        update_Version.setText(String.format(data, AppUtil.getVersion(this)));
    }

    public void pop_shorcut(View view) {
        MobclickAgent.onEvent(this, "SetActivity_shorcut");
        // The legacy launcher broadcast; only launchers that accept it create the shortcut.
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "一键加速");
        // With duplicate false, a launcher that honours the extra skips creating a second shortcut
        // of the same name.
        installIntent.putExtra("duplicate", false); // 不允许重复创建
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        shortcutIntent.putExtra("name", "setting");
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The explicit component makes the shortcut open JiasuShortcut, which relies on the icon
        // bounds a launcher supplies when starting from a shortcut.
        shortcutIntent.setClassName("com.norrevan", "com.norrevan.JiasuShortcut");
        shortcutIntent.setAction("android.intent.action.VIEW");
        // addFlags ORs into the earlier flags, so NEW_TASK, CLEAR_TASK and RESET_TASK_IF_NEEDED
        // are all set.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_shortct));
        sendBroadcast(installIntent);
        finish();
        Toast.makeText(this, "已添加快捷方式", Toast.LENGTH_SHORT).show();
    }

    // 设置加速白名单
    public void set_shoretcut_whitepkg(View view) {
        MobclickAgent.onEvent(this, "SetActivity_whitepkg");
        Intent intent = new Intent(SetActivity.this, JIasu_whitepkg.class);
        startActivity(intent);
    }

    public void pop_wenti(View view) {
        MobclickAgent.onEvent(this, "pop_wenti");
        Intent pop_intent = new Intent(SetActivity.this, Pop_wenti.class);
        startActivity(pop_intent);
    }

    public void pop_update(View view) {
        MobclickAgent.onEvent(this, "pop_update");
        Intent pop_intent = new Intent(SetActivity.this, Pop_wenti.class);
        startActivity(pop_intent);
    }

    // 用户意见的页面点击事件
    public void pop_fankui(View view) {
        MobclickAgent.onEvent(this, "pop_fankui");
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();

    }

    public void pop_haoping(View view) {
        MobclickAgent.onEvent(this, "pop_haoping");
        // A market URI with this app's package id opens its listing in whichever store app handles
        // market links.
        String mAddress = "market://details?id=" + this.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(mAddress));
        startActivity(marketIntent);

    }

    public void pop_fenxiang(View view) {
        MobclickAgent.onEvent(this, "pop_fenxiang");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "hi，我刚刚使用“一键卸载大师”卸载掉手机中的顽固软件，现在手机已焕然一新，你也来试试吧！下载地址：http://android.myapp.com/myapp/detail.htm?apkName=com.norrevan");
        // 设置FLAG_ACTIVITY_NEW_TASK
        // 如果要在非activity之外启动一个activity则必须加上
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick which app receives the share text.
        startActivity(Intent.createChooser(intent, "选择分享类型"));
    }

    public void back(View view) {
        finish();
    }

    public void pop_gengxin(View view) {
        MobclickAgent.onEvent(this, "ourActivity_gengxin");
        // Auto popup is turned off so that the listener below decides what to show.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 shows the update dialog and statuses 1 to 3 show a toast; any other
                // status does nothing.
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(SetActivity.this, updateInfo);
                    break;
                case 1: // has no update
                    Toast.makeText(SetActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // none wifi
                    Toast.makeText(SetActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                    Toast.makeText(SetActivity.this, "超时", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });
        // Starts the check; the result arrives later in onUpdateReturned.
        UmengUpdateAgent.update(this);
    }
}
