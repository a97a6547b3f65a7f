/*
 * Stand-in for ignition's IgnitedAsyncTask (the library is not served), written from its callers:
 * an AsyncTask connected to a context, handing it to onProgress, onCompleted and onError.
 */
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
		extends AsyncTask<ParameterT, ProgressT, ReturnT> {

	private ContextT context;
	private Exception error;

	public void connect(ContextT context) {
		this.context = context;
	}

	public ContextT getContext() {
		return context;
	}

	protected abstract ReturnT run(ParameterT... params) throws Exception;

	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return run(params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(ProgressT... values) {
		onProgress(context, values);
	}

	@Override
	protected void onPostExecute(ReturnT result) {
		if (error != null) {
			onError(context, error);
		} else {
			onCompleted(context, result);
		}
	}

	protected void onProgress(ContextT context, ProgressT... progress) {
	}

	protected void onCompleted(ContextT context, ReturnT result) {
	}

	protected void onError(ContextT context, Exception error) {
	}
}
