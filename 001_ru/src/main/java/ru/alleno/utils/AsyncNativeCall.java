package ru.alleno.utils;

import android.os.AsyncTask;

import ru.alleno.apwnd.controls.IWrapped;

public class AsyncNativeCall extends AsyncTask<Long, Long, Long> implements IWrapped {

    private long _doInbackgroundCallback;
    private long _onPostExecuteCallback;
    private long _senderPtr;

    public AsyncNativeCall(long doInbackgroundCallback, long onPostExecuteCallback, long senderPtr) {
        if (doInbackgroundCallback == 0 || onPostExecuteCallback == 0) {
            throw new NullPointerException();
        }

        _doInbackgroundCallback = doInbackgroundCallback;
        _onPostExecuteCallback = onPostExecuteCallback;
        _senderPtr = senderPtr;
    }

    @Override
    protected Long doInBackground(Long... params) {
        return doInBackground(_doInbackgroundCallback, params[0]);
    }

    @Override
    protected void onPostExecute(Long result) {
        onPostExecute(_onPostExecuteCallback, result, _senderPtr);
        super.onPostExecute(result);
    }

    public void execute(long data) {
        super.execute(new Long[] {data} );
    }

    @Override
    public long getWrapperPtr()
    {
        return 0;
    }

    private static native long doInBackground(long callback, long param);

    private static native long onPostExecute(long callback, long result, long senderPtr);

    private static native long nativeCall(long callback,long param);
}
