-- 常见应用的缓存目录（相对外部存储根目录），生成 res/raw/app_cache.db：
-- python3 -c "import sqlite3;c=sqlite3.connect('src/main/res/raw/app_cache.db');c.executescript(open('src/main/sql/app_cache.sql',encoding='utf-8').read());c.close()"
CREATE TABLE app_cache (
	package_name TEXT NOT NULL,
	app_name TEXT NOT NULL,
	folder TEXT NOT NULL
);
INSERT INTO app_cache VALUES ('com.tencent.mm', '微信', 'tencent/MicroMsg/sns');
INSERT INTO app_cache VALUES ('com.tencent.mobileqq', 'QQ', 'tencent/MobileQQ/diskcache');
INSERT INTO app_cache VALUES ('com.sina.weibo', '微博', 'sina/weibo/imageCache');
INSERT INTO app_cache VALUES ('com.UCMobile', 'UC浏览器', 'UCDownloads/cache');
INSERT INTO app_cache VALUES ('com.baidu.BaiduMap', '百度地图', 'BaiduMap/cache');
INSERT INTO app_cache VALUES ('com.netease.cloudmusic', '网易云音乐', 'netease/cloudmusic/Cache');
INSERT INTO app_cache VALUES ('com.youku.phone', '优酷', 'youku/cache');
