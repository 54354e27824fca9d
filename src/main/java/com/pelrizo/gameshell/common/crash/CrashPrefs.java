/*
 * Keeps crash bookkeeping in the private "crash_handle" SharedPreferences file: the JSON-crash
 * count, when the current window started, and a flag for crashes outside the main process. The
 * getters return 0 when nothing is stored.
 */
package com.pelrizo.gameshell.common.crash;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class CrashPrefs
{
	public static void setInitInOtherProcess(Context context, boolean inited)
	{
		// apply writes asynchronously, unlike the commit calls below.
		prefs(context)
			.edit()
			.putBoolean("init_in_other_process", inited)
			.apply();
	}


	public static int getCrashTimes(@NonNull Context context)
	{
		return prefs(context)
			.getInt("CRASH_TIME_IN_SHORT", 0);
	}


	public static long getLastCrashTime(@NonNull Context context)
	{
		return prefs(context)
			.getLong("last_crash_time", 0);
	}


	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("crash_handle", Context.MODE_PRIVATE);
	}


	public static void setLastCrashTime(@NonNull Context context, long value)
	{
		// commit writes synchronously before returning, so the stored time is on disk before crash
		// handling goes on.
		prefs(context)
			.edit()
			.putLong("last_crash_time", value)
			.commit();
	}


	public static void setCrashTimes(@NonNull Context context, int value)
	{
		// Also committed synchronously, for the same reason as the window start time.
		prefs(context)
			.edit()
			.putInt("CRASH_TIME_IN_SHORT", value)
			.commit();
	}
}
