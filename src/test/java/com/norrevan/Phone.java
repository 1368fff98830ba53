package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/** The phone's part in tests: installed apps, the app's start, the screens and services it asks for. */
public final class Phone {

	private Phone() {
	}

	/** Installs pkg with a real APK file of apkBytes bytes; launcher adds a MAIN/LAUNCHER activity pkg.Main. */
	public static PackageInfo install(String pkg, String label, boolean system, boolean launcher, int apkBytes) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			File apk = new File(app.getCacheDir(), "apks/" + pkg + ".apk");
			apk.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(apk)) {
				out.write(new byte[apkBytes]);
			}
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionName = "1.0";
			info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.nonLocalizedLabel = label;
			info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
			info.applicationInfo.enabled = true;
			info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
			PackageManager pm = app.getPackageManager();
			shadowOf(pm).installPackage(info);
			if (launcher) {
				ComponentName main = new ComponentName(pkg, pkg + ".Main");
				shadowOf(pm).addActivityIfNotPresent(main);
				IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
				filter.addCategory(Intent.CATEGORY_LAUNCHER);
				shadowOf(pm).addIntentFilterForActivity(main, filter);
			}
			return info;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's start: Robolectric has created App_lication; the launcher opens MainActivity. */
	public static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The next activity intent the app started, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and sets up the next activity the app started, which must be of class cls. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = nextIntent();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Creates and starts the next service of class cls that the app asked for. */
	public static <T extends Service> T service(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
				ShadowLooper.idleMainLooper();
				return service;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " started");
	}

	/** Runs the main looper until cond holds; background threads post their results to it. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in 10 s");
	}

	private static ServerSocket tls;
	private static SSLSocketFactory phoneTls;

	/**
	 * Starts the stand-in server on dataDir as the app's HTTP and HTTPS proxy, and has the phone trust its
	 * certificate; the app's URLs stay as they are.
	 */
	public static HttpServer serve(Path dataDir) {
		try {
			HttpServer server = StubServer.start(0, dataDir);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			tls = StubServer.startTls(0, dataDir);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(tls.getLocalPort()));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(StubServer.keyStore());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			phoneTls = HttpsURLConnection.getDefaultSSLSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			return server;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Stops the stand-in server and takes the proxy and trust settings away. */
	public static void unserve(HttpServer server) {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			tls.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(phoneTls);
	}
}
