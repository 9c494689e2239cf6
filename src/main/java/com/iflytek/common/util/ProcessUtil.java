/*
 * Looks up process names and pids among the running app processes, and keeps the current process's
 * name in a static field after the first successful lookup.
 */
package com.iflytek.common.util;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {

	private static String processName = null ;

	private ProcessUtil () {
	}

	public static String getProcessName(Context context) {
		if ( processName != null ) {
			return processName ;
		}
		synchronized( ProcessUtil.class ) {
			if ( processName == null ) {
				int pid = android.os.Process.myPid() ;
				ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
				for ( ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses() ) {
					if ( appProcess.pid == pid ) {
						processName = appProcess.processName ;
						return processName ;
					}
				}
				// If the current pid is not listed, null is returned and nothing is stored, so a
				// later call scans again.
				return null ;
			}
		}
		return processName ;
	}

	public static int getPidByName(Context context, String processName) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
		for ( ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses() ) {
			// This parameter shadows the stored field; it must be non-null, and -1 is returned
			// when no process has that name.
			if ( processName.equals(appProcess.processName) ) {
				return appProcess.pid ;
			}
		}
		return -1 ;
	}

}
