/*
 * Wraps a native cell pointer: the constructor increments the native reference count, and recycle
 * gives it back by posting a message to a shared static Handler rather than calling freeCell
 * directly. Because finalize also calls recycle, the release may start on the finalizer thread but
 * runs on the Looper thread the Handler was bound to when the class loaded. Member lookups return
 * new wrappers that each hold their own reference.
 */
package ru.alleno.apwnd.wrappers;

import android.os.Handler;
import android.os.Message;

public class CellDataWrapper {

    private long _wrapperPtr = 0;

    public static UIThreadHandler _uiThreadHandler = new UIThreadHandler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_FREECELL:{
                    int lsb = msg.arg1;
                    int msb = msg.arg2;
                    // Shift binds tighter than |, and & binds tighter than |, so this is (msb <<
                    // 32) | (lsb & mask); the mask stops a negative lsb, such as 0x80000000, from
                    // sign-extending over the high 32 bits.
                    long cellPtr = (long)msb << 32 | lsb & 0x00000000FFFFFFFFL;
                    CellDataWrapper.freeCell(cellPtr);
                    break;
                }
            }
        }
    };

    public CellDataWrapper(long wrapperPtr){
        _wrapperPtr = wrapperPtr;
        CellDataWrapper.incCellRef(_wrapperPtr);
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        super.finalize();
    }

    public void recycle(){
        if (_wrapperPtr != 0) {
            // The native cell is released through the UI thread handler.
            _uiThreadHandler.sendMessage(_uiThreadHandler.obtainMessage(MESSAGE_FREECELL, _wrapperPtr));
            // Zeroing makes recycle idempotent, so a later finalize after an explicit recycle
            // posts no second free.
            _wrapperPtr = 0;
        }
    }

    public long getWrapperPtr(){
        return _wrapperPtr;
    }

    public CellDataWrapper getMember(Object column){
        // A zero result means no such member, and the method then returns null.
        long cellWrapperPtr = getCellMemberPtr(_wrapperPtr, column);
        if(cellWrapperPtr != 0) {
            // The new wrapper takes its own reference, so the caller must recycle it or leave it
            // to finalize.
            CellDataWrapper ret = new CellDataWrapper(cellWrapperPtr);
            return ret;
        }
        return null;
    }

    public Object getValue(){
        return getCellValue(_wrapperPtr);
    }
    public Object getMemberValue(Object column){
        return getCellMemberValue(_wrapperPtr, column);
    }

    private static final int MESSAGE_FREECELL = 1;

    public static class UIThreadHandler extends Handler {
        // Splits the 64-bit pointer into the two int message arguments.
        public Message obtainMessage(int what, long cellPtr){
            // The unsigned shift and the int cast split the pointer, e.g. 0x0000000180000000 gives
            // msb 1 and lsb 0x80000000, which handleMessage rejoins.
            int msb = (int)(cellPtr >>> 32);
            int lsb = (int)cellPtr;
            return obtainMessage(what, lsb, msb);
        }
    }

    public static native void incCellRef(long cellPtr);
    public static native void freeCell(long cellPtr);

    public static native Object getCellValue(long cellPtr);
    public static native Object getCellMemberValue(long cellPtr, Object member);
    public static native long getCellMemberPtr(long cellPtr, Object member);
}
