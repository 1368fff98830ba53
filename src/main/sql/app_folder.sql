-- 常见应用卸载后留下的目录（相对外部存储根目录），生成 res/raw/app_folder.db：
-- python3 -c "import sqlite3;c=sqlite3.connect('src/main/res/raw/app_folder.db');c.executescript(open('src/main/sql/app_folder.sql',encoding='utf-8').read());c.close()"
CREATE TABLE app_folder (
	package_name TEXT NOT NULL,
	app_name TEXT NOT NULL,
	folder TEXT NOT NULL
);
INSERT INTO app_folder VALUES ('com.tencent.mm', '微信', 'tencent/MicroMsg');
INSERT INTO app_folder VALUES ('com.tencent.mobileqq', 'QQ', 'tencent/MobileQQ');
INSERT INTO app_folder VALUES ('com.sina.weibo', '微博', 'sina/weibo');
INSERT INTO app_folder VALUES ('com.UCMobile', 'UC浏览器', 'UCDownloads');
INSERT INTO app_folder VALUES ('com.baidu.BaiduMap', '百度地图', 'BaiduMap');
INSERT INTO app_folder VALUES ('com.netease.cloudmusic', '网易云音乐', 'netease/cloudmusic');
INSERT INTO app_folder VALUES ('com.youku.phone', '优酷', 'youku');
