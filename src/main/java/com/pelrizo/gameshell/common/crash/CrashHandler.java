/*
 * Installs itself as the default uncaught-exception handler and passes every crash on to the
 * handler that was there before. JsonParseException crashes are counted in a 60-second window kept
 * in CrashPrefs, and the ApiClient network cache is cleared when the count reaches 2. A crash
 * outside the main process is also flagged.
 */
package com.pelrizo.gameshell.common.crash;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.utils.utils.Logger;
import com.pelrizo.support.utils.utils.ProcessUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private Context context;
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	private CrashHandler() {}


	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		handleJsonParseError(t, e);

		markInitInOtherProcess();
		defaultExceptionHandler.uncaughtException(t, e);
	}


	private void handleJsonParseError(Thread t, Throwable e)
	{
		// 网络读取错误缓存
		if (e instanceof JsonParseException)
		{
			long lastCrashTime = CrashPrefs.getLastCrashTime(context);

			// Trace: the first JSON crash takes the else branch, setting the count to 0 and
			// stamping the time. A second crash within 60 s sets the count to 1, and a third sets
			// it to 2 and clears the cache.
			if (System.currentTimeMillis() - lastCrashTime < 60 * 1000)
			{
				int nCrashTime = CrashPrefs.getCrashTimes(context);
				CrashPrefs.setCrashTimes(context, ++nCrashTime);
			}
			else
			{
				CrashPrefs.setCrashTimes(context, 0);
				CrashPrefs.setLastCrashTime(context, System.currentTimeMillis());
			}

			int crashTimes = CrashPrefs.getCrashTimes(context);

			if (crashTimes >= 2)
			{
				Logger.info("get JsonParseException, clear network cache!");
				ApiClient.clearCache();
				// Both values are reset, so the next JSON crash opens a new window.
				CrashPrefs.setCrashTimes(context, 0);
				CrashPrefs.setLastCrashTime(context, 0);
			}
		}
	}


	private void markInitInOtherProcess()
	{
		if (!ProcessUtils.isMainProcess(context))
			CrashPrefs.setInitInOtherProcess(context, true);
	}


	private void attach(Context context)
	{
		this.context = context;
		// The previous handler is captured before it is replaced, so that crashes can be handed on
		// to it.
		this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}


	public static void install(Context context)
	{
		// Each install builds a new handler that chains to whichever handler was current at that
		// moment.
		CrashHandler handler = new CrashHandler();
		handler.attach(context);
	}
}
