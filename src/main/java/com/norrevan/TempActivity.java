/*
 * Confirmation screen: temp_ok opens DustbinClearActivity and closes, while temp_cancel just
 * closes. It also carries helpers that copy the bundled clear asset to a file, start an activity
 * by action name and queue a download in DownService. Page views are reported to Umeng in onResume
 * and onPause.
 */
package com.norrevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norrevan.service.DownService;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class TempActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
    }

    public void temp_cancel(View view) {
        finish();
    }

    public void temp_ok(View view) {
        Intent intent = new Intent(TempActivity.this, DustbinClearActivity.class);
        startActivity(intent);
        finish();

    }

    // 把assets中的clear文件复制到手机路径下
    public void copyFile(Context context, String newPath) {
        // 定义输入流
        InputStream inputStream = null;
        // 定义输出流
        FileOutputStream fileOutputStream = null;
        int byteSum = 0;// 表示总字节数
        int byteRead = 0;// 表示读取的字节
        try {
            inputStream = context.getAssets().open("clear");
            // Creates the file at newPath, or truncates an existing one.
            fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            // read returns -1 at the end of the stream; only byteRead bytes are written because
            // the last chunk is usually shorter than the 1444-byte buffer.
            while ((byteRead = inputStream.read(buffer)) != -1) {
                byteSum += byteRead;
                System.out.println(byteSum);
                fileOutputStream.write(buffer, 0, byteRead);

            }
            fileOutputStream.flush();
            Log.e("ss", "fuzhiwancheng");
        } catch (Exception exception) {
            System.out.println("复制单个文件操作出错");
            exception.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    // 以包名作为action启动应用
    public static void openApp(Context mContext, String packageName) {
        // The package name is used as the intent action; startActivity throws
        // ActivityNotFoundException when no activity declares that action.
        Intent intent = new Intent(packageName);
        mContext.startActivity(intent);
    }

    // 调用之前下载机制
    public void download(Context context, final String appName, final String file) {
        Intent intent = new Intent(context, DownService.class);
        intent.putExtra("url", file);
        intent.putExtra("name", appName);
        intent.putExtra("noticName", appName);
        // Unlike MainActivity.download, this also passes ifShowView as the string true.
        intent.putExtra("ifShowView", "true");
        context.startService(intent);
    }

    // 此处为利用友盟统计top_activity功能需要加上此代码
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
