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
	final StorageChecker converter;
	final NameGenerator callAdapter;
	final DownloadListener executor;
	final TaskSource logger;
	String downloadDir;



	public StorageChecker getConverter() {
		return converter;
	}

	public NameGenerator getCallAdapter() {
		return callAdapter;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	private ConfigSettings(Builder builder) {
		client = builder.client;
		converter = builder.converter;
		callAdapter = builder.callAdapter;
		executor = builder.executor;
		logger = builder.logger;
		downloadDir = builder.downloadDir;
		// Sets logging for the whole process, so every build() overrides the debug flag of earlier
		// settings.
		Logger.setEnabled(builder.debug);
	}

	public static class Builder {
		private Downloader client = null;
		private StorageChecker converter = null;
		private NameGenerator callAdapter = null;
		private DownloadListener executor = null;
		private TaskSource logger = null;
		private String downloadDir = null;
		private boolean debug = false;
		private Context appContext;

		public Builder(Context context) {
			appContext = context.getApplicationContext();
		}

		/**
		 * Fills only the fields left null. executor is not filled.
		 */
		private void fillDefaults() {
			if (client == null) {
				client = ConfigDefaults.createClient();
			}

			if (converter == null) {
				converter = ConfigDefaults.createConverter();
			}

			if (callAdapter == null) {
				callAdapter = ConfigDefaults.createCallAdapter();
			}

			if (logger == null) {
				logger = ConfigDefaults.createLogger();
			}

			if (downloadDir == null) {
				downloadDir = ConfigDefaults.getDownloadDir(appContext);
			}
		}


		public ConfigSettings build() {
			fillDefaults();
			return new ConfigSettings(this);
		}

		public Builder setDebug(boolean debug) {
			this.debug = debug;
			return this;
		}
	}

}
