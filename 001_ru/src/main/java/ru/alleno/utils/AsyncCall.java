package ru.alleno.utils;

import android.os.AsyncTask;

/**
 * AsyncTask из двух операций: фоновой и обработки результата в UI-потоке.
 */
public class AsyncCall extends AsyncTask<Object, Void, Object> {

	public interface DoInBackgroundOperation {
		Object doInBackground(Object... data);
	}

	public interface OnPostExecuteOperation {
		void onPostExecute(Object result);
	}

	private final DoInBackgroundOperation _background;
	private final OnPostExecuteOperation _post;

	public AsyncCall(DoInBackgroundOperation background, OnPostExecuteOperation post) {
		_background = background;
		_post = post;
	}

	@Override
	protected Object doInBackground(Object... data) {
		return _background.doInBackground(data);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (_post != null)
			_post.onPostExecute(result);
	}
}
