package com.privonor.appoffer;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskCompat {
	/** runs the task in parallel with others where the platform allows it */
	public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
}
