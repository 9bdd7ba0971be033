/*
 * Forwards each listener event to its SMTClient as a status or finish message tagged with this
 * listener's direction. Each forward is made while holding a private lock. The last ErrorType
 * given to Error is kept, and End sends its code as the result, so a transfer with no error ends
 * with None, code 0.
 */
package ru.alleno.SMTClient;

public class SMTLoadListener implements LoadListener {
    private SMTClient mclient;
    private int direction;
    private ErrorType errorType = ErrorType.None;

    private Object threadLock = new Object();

    public SMTLoadListener( SMTClient client, int typeDirection) {
        mclient = client;
        direction = typeDirection;
    }

    public void Begin() {
        synchronized (threadLock) {
            mclient.OnStatus( getDirection(), SMTClient.TYPE_STATUS_BEGIN);
        }
    }

    public void Begin(int sizeTotalBlock) {
        synchronized (threadLock) {
            mclient.OnStatus( getDirection(), SMTClient.TYPE_STATUS_BEGIN_LOAD, new Integer(sizeTotalBlock));
        }
    }

    public void Process(int nBlock, int sizeBlock, int sizeTotalBlock) {
        synchronized (threadLock) {
            mclient.OnStatus( getDirection(), SMTClient.TYPE_STATUS_PROCESS, new Integer(nBlock), new Integer(sizeBlock), new Integer(sizeTotalBlock));
        }
    }

    public void End() {
        synchronized (threadLock) {
            mclient.OnFinish( getDirection(), errorType.GetType());
        }
    }

    public void Error(ErrorType errorType) {
        // Kept for End, which reports this type as the result code.
        this.errorType = errorType;
        synchronized (threadLock) {
            mclient.OnStatus( getDirection(), SMTClient.TYPE_STATUS_ERROR, this.errorType.GetType() );
        }
    }

    public int getDirection(){
        return direction;
    }
}
