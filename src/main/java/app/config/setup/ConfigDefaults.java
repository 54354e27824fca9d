/*
 * Supplies the fallback components and download directory that ConfigSettings.Builder uses for
 * settings left unset. Each factory builds a new object, except the task source, which comes from
 * InMemoryTaskSource.getInstance().
 */
package app.config.setup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import app.config.setup.net.Downloader;
import app.config.setup.net.HttpDownloader;
import app.config.setup.naming.Md5NameGenerator;
import app.config.setup.naming.NameGenerator;
import app.config.setup.storage.DefaultStorageChecker;
import app.config.setup.storage.StorageChecker;
import app.config.setup.source.InMemoryTaskSource;
import app.config.setup.source.TaskSource;

import java.io.File;

/**
 * 配置默认值
 */
class ConfigDefaults {




	static TaskSource createTaskSource() {
		return InMemoryTaskSource.getInstance();
	}

	static StorageChecker createStorageChecker() {
		return new DefaultStorageChecker();
	}

	static Downloader createClient() {
		return new HttpDownloader();
	}

	static NameGenerator createNameGenerator() {
		return new Md5NameGenerator();
	}

	private static boolean hasStoragePermission(Context context) {
		return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
	}

	static String getDownloadDir(Context context) {
		// Stays empty if the state lookup throws, which the check below then treats as not
		// mounted.
		String cacheState = "";
		try {
			cacheState = Environment.getExternalStorageState();
		} catch (NullPointerException ignore) {

		}
		File appCacheDir;
		// The external cache is chosen only when storage is mounted and write permission is
		// granted; otherwise the internal cache is used.
		if (!TextUtils.equals(Environment.MEDIA_MOUNTED, cacheState) || !hasStoragePermission(context)) {
			appCacheDir = context.getCacheDir();
		} else {
			appCacheDir = context.getExternalCacheDir();
		}
		// A null cache directory falls back to a path built from the package name, so the result
		// is never null.
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			appCacheDir = new File(cacheDirPath);
		}
		// For example, a cache of /x/cache yields /x/cache/downloads/, always with a trailing
		// separator; nothing is created on disk here.
		return appCacheDir.getPath() + File.separator + "downloads" + File.separator;
	}

}
