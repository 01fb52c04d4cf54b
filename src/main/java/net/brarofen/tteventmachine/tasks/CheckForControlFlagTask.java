/*
 * Runs one GET on a background thread through AsyncTask and passes the split result to the
 * callback on the UI thread.
 */
package net.brarofen.tteventmachine.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import net.brarofen.lib.tantora.engine.core.Net;
import net.brarofen.tteventmachine.R;

/**
 * Fetches the control flag line and hands its comma-separated fields to the callback on the main
 * thread. When the fetch fails, the callback is not called.
 */
public class CheckForControlFlagTask extends AsyncTask<Void, Void, String[]> {
	public interface Callback {
		void onFinish(String[] result);
	}

	private Context context;
	private Net net;
	private Callback callback;

	public CheckForControlFlagTask(Context context, Net net, Callback callback) {
		this.context = context;
		this.net = net;
		this.callback = callback;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			// trim drops the \n that Net.get adds, so a body of 0,1,9 becomes the three fields 0,
			// 1 and 9. An empty body gives one empty field.
			return net.get(context.getString(R.string.control_flag_url)).trim().split(",");
		} catch(IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		// null marks a failed fetch.
		if(result != null)
			callback.onFinish(result);
	}
}
