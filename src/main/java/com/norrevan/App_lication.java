/*
 * Sets up the app as its process starts. It copies two database files from raw resources into the
 * app's database directory when they are absent, then initializes the image loader and starts two
 * services. DATABASE_PATH is replaced in onCreate before the initDB calls, and checkDataBase and
 * copyDataBase both build paths from it.
 */
package com.norrevan;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.lanranex.youxizhushou.ImageLoaderInit;
import com.norrevan.service.CoreService;
import com.norrevan.service.MemoryWarn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class App_lication extends Application {
	public static String app_cache="app_cache.db";
	public static String app_folder="app_folder.db";
    private static String DATABASE_PATH="/data/data/com.norrevan/databases/";
	@Override
	public void onCreate() {		
		super.onCreate();
		// Must run before initDB, as both the check and the copy read this path.
		DATABASE_PATH = getDatabasePath(app_cache).getParent() + "/";
		Log.e("判断文件是否存在","=="+new File(DATABASE_PATH+app_cache).exists());
		Log.e("判断文件是否存在","=="+new File(DATABASE_PATH+app_folder).exists());
		initDB(app_cache,R.raw.app_cache);
		initDB(app_folder,R.raw.app_folder);
		Log.e("判断文件是否存在","=="+new File(DATABASE_PATH+app_cache).exists());
		Log.e("判断文件是否存在","=="+new File(DATABASE_PATH+app_folder).exists());
		ImageLoaderInit.initLoader(getApplicationContext());
		startService(new Intent(this, CoreService.class));	
		startService(new Intent(this, MemoryWarn.class));	
	}
    // 数据库文件不存在时从raw资源中复制
    private void initDB(String fileName,int file){
    	// An existing file is never overwritten, so changed raw contents reach only installs
    	// without a copy.
    	boolean dbExist=checkDataBase(fileName);
	 
    	if(!dbExist){
    		try {
    			copyDataBase(fileName,file);
    		} catch (IOException e) {
    			// A copy failure becomes an Error, which stops app startup.
    			throw new Error("Error copying database");
    		}
    	}
    }
    
    private boolean checkDataBase(String dbname){
    	return new File(DATABASE_PATH+dbname).exists();
    }

    public void copyDataBase(String name,int dbName) throws IOException{
    	String databaseFilenames = DATABASE_PATH + name;
    	File dir = new File(DATABASE_PATH);
        if (!dir.exists())
        {
            // mkdir creates only the last directory level.
            dir.mkdir();
        }
    	FileOutputStream os=null;
    	try {
    		os = new FileOutputStream(databaseFilenames);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
    	InputStream is = this.getResources().openRawResource(dbName);
    	
    	byte[] buffer = new byte[8192];
    	int count;
    	try {
    		// read returns -1 at the end of the resource, ending the loop; data moves in chunks of
    		// up to 8192 bytes.
    		while((count=is.read(buffer))>0) {
    			os.write(buffer, 0, count);
    			os.flush();
    		}
    	} catch (IOException e) {

    	}

    	try {
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
}
