package com.privonor.appoffer;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskCompat {
	/** 系统支持时与其他任务并行执行 */
	public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
}
