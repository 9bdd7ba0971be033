/*
 * Starts at most one download task and one upload task at a time as AsyncTasks. Their listener
 * callbacks are relayed through a Handler to two native methods, together with the pointer from
 * getWrapperPtr. Each task gets an SMTLoadListener tagged with a direction, which arrives as arg1
 * so the native side knows who sent it. Every request URL has the LicenseData exchange id
 * appended. BreakLoad flips the break flag on whichever tasks exist.
 */
package ru.alleno.SMTClient;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.licensing.LicenseData;

public class SMTClient implements IWrapped {
    /**
     * Also used by DownloadFile as its defaults: 2048 bytes and 30000 ms.
     */
    public static final int DEFAULT_BUFFER_SIZE = 2 * 1024;
    public static final int DEFAULT_TIME_OUT = 30 * 1000;


    /**
     * Used as Message.what. Only TYPE_STATUS_END is routed to NativeOnFinish; every other value
     * goes to NativeOnStatus.
     */
    final static int TYPE_STATUS_BEGIN = 0;
    final static int TYPE_STATUS_BEGIN_LOAD = 1;
    final static int TYPE_STATUS_PROCESS = 2;
    final static int TYPE_STATUS_ERROR = 3;
    final static int TYPE_STATUS_END =  4;

    final static int TYPE_DIRECTION_DOWNLOAD = 1;
    final static int TYPE_DIRECTION_UPLOAD = 2;

    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private int timeOut = DEFAULT_TIME_OUT;

    /**
     * Passed unchanged to both native callbacks.
     */
    private long _wrapperPtr = 0L;

    DownloadFile downloadFile = null;
    UploadFile uploadFile = null;

    Context context;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /**
     * Constructor
     * @param context : current context
     */
    public SMTClient(Context context) {
        this.context = context;
    }

    /**
     * Returns false and starts nothing while the previous download task is pending or running. A
     * finished task is replaced.
     */
    public boolean Download(String url, String fileName){
        boolean resultDownload = true;

        // Проверяем не запущена ли уже загрузка с устройства, чтобы не перезатереть
        if (downloadFile == null || downloadFile.getStatus() == AsyncTask.Status.FINISHED){

            // A url "srv" becomes "srv/" plus the exchange id. The listener tags events with the
            // download direction.
            downloadFile = new DownloadFile( context, url+"/"+ LicenseData.instance.getExchangeId(), fileName, getBufferSize(), getTimeOut(), new SMTLoadListener(this, TYPE_DIRECTION_DOWNLOAD));
            downloadFile.execute();
        }
        else
            resultDownload = false;

        return resultDownload;
    }

    public boolean Upload(String url, String fileNameFrom, String fileNameTo){
        boolean resultDownload = true;
        // Проверяем не запущена ли уже загрузка с устройства, чтобы не перезатереть
        if (uploadFile == null || uploadFile.getStatus() == AsyncTask.Status.FINISHED){

            // The upload receives one upload-direction listener and a second download-direction
            // listener.
            uploadFile = new UploadFile( context, url+"/"+ LicenseData.instance.getExchangeId(), fileNameFrom, fileNameTo, getBufferSize(), getTimeOut(), new SMTLoadListener(this, TYPE_DIRECTION_UPLOAD),
                                         new SMTLoadListener(this, TYPE_DIRECTION_DOWNLOAD));
            uploadFile.execute();
        }
        else
            resultDownload = false;

        return resultDownload;
    }

    // Создается хендлер для обработки сообщений асинктаска, потому, что он десь создан, и вызов
    // обработчиков методов SMTClient в нем, приведет к переключению в главный поток
    Handler handler= new Handler(){
        // Every message is handled here. End messages pass direction and result code to
        // NativeOnFinish; all others pass direction, status and the boxed parameters to
        // NativeOnStatus.
        @Override
        public void dispatchMessage(Message msg)
        {
            //если пришли статусы обработчика, обрабатываем их в нативном коде
            if(msg.what == TYPE_STATUS_END)
                NativeOnFinish( getWrapperPtr(),  msg.arg1, msg.arg2  );
            else
                NativeOnStatus(getWrapperPtr(), msg.arg1, msg.what, (Object []) msg.obj );
        }
    };

    public void OnFinish(int from, int resultCode) {
        // arg1 carries the direction and arg2 the ErrorType code.
        handler.obtainMessage(TYPE_STATUS_END, from, resultCode).sendToTarget();
    }

    public void OnStatus(int from, int typeStatus, Object... params) {
        // The status becomes msg.what. Passing TYPE_STATUS_END here would route the message to
        // NativeOnFinish with a result of 0.
        handler.obtainMessage(typeStatus, from, 0, params).sendToTarget();
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * Copied into a task when it starts, so changes affect only later transfers. Values of 0 or
     * less fall back to the defaults in DownloadFile.
     */
    public void setBufferSize(int value) {
        bufferSize = value;
    }

    public void setTimeOut(int value) {
        timeOut = value;
    }

    /**
     * Flips the flag rather than setting it: a first call sets it to true, a second clears it
     * again. Tasks that have already finished are toggled too.
     */
    public void BreakLoad(){
        boolean newStateCancel = true;

        if (downloadFile != null){
            newStateCancel = !downloadFile.getUserBreak();
            downloadFile.setUserBreak(newStateCancel);
        }

        if (uploadFile != null)
        {
            newStateCancel = !uploadFile.getUserBreak();
            uploadFile.setUserBreak(newStateCancel);
        }
    }

    native void NativeOnFinish(long ptr, int from, int resultCode);
    native void NativeOnStatus(long ptr, int from,int typeStatus, Object...params);
}
