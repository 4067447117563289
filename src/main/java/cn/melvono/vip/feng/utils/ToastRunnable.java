package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final  ApiClient owner;
	    
    private final Context context;

    private final String message;

    ToastRunnable(ApiClient client, Context context, String message) {
        this.owner = client;
        this.context = context;
        this.message = message;
    }

	public void run()
    {
        Toast toast = Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.show();
    }
}
