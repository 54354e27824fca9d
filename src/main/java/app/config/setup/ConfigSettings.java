/*
 * Builds a settings object through its Builder. build() fills every unset field except the
 * listener from ConfigDefaults. The private constructor then copies the builder's fields and sets
 * the Logger's enabled state from the debug flag.
 */
package app.config.setup;

import app.config.setup.net.Downloader;
import download.listener.DownloadListener;
import download.log.Logger;
import app.config.setup.naming.NameGenerator;
import app.config.setup.storage.StorageChecker;
import app.config.setup.source.TaskSource;

import android.content.Context;

/**
 * 配置下载器设置
 */
public final class ConfigSettings {


	final Downloader client;
	final StorageChecker storageChecker;
	final NameGenerator nameGenerator;
	final DownloadListener downloadListener;
	final TaskSource taskSource;
	String downloadDir;



	public StorageChecker getStorageChecker() {
		return storageChecker;
	}

	public NameGenerator getNameGenerator() {
		return nameGenerator;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	/**
	 * Building an instance changes Logger globally, so the most recently built settings decide
	 * whether logging is on.
	 */
	private ConfigSettings(Builder builder) {
		client = builder.client;
		storageChecker = builder.storageChecker;
		nameGenerator = builder.nameGenerator;
		downloadListener = builder.downloadListener;
		taskSource = builder.taskSource;
		downloadDir = builder.downloadDir;
		Logger.setEnabled(builder.debug);
	}

	public static class Builder {
		private Downloader client = null;
		private StorageChecker storageChecker = null;
		private NameGenerator nameGenerator = null;
		private DownloadListener downloadListener = null;
		private TaskSource taskSource = null;
		private String downloadDir = null;
		private boolean debug = false;
		/**
		 * The application context is kept instead of the caller's, so a builder holds no activity;
		 * it is only used to compute the default download directory.
		 */
		private Context appContext;

		public Builder(Context context) {
			appContext = context.getApplicationContext();
		}

		/**
		 * Fills only the fields left null. downloadListener is not filled.
		 */
		private void fillDefaults() {
			if (client == null) {
				client = ConfigDefaults.createClient();
			}

			if (storageChecker == null) {
				storageChecker = ConfigDefaults.createStorageChecker();
			}

			if (nameGenerator == null) {
				nameGenerator = ConfigDefaults.createNameGenerator();
			}

			if (taskSource == null) {
				taskSource = ConfigDefaults.createTaskSource();
			}

			if (downloadDir == null) {
				downloadDir = ConfigDefaults.getDownloadDir(appContext);
			}
		}


		public ConfigSettings build() {
			// Defaults must be filled before the constructor copies the fields, or unset
			// components would stay null.
			fillDefaults();
			return new ConfigSettings(this);
		}

		public Builder setDebug(boolean debug) {
			this.debug = debug;
			return this;
		}
	}

}
