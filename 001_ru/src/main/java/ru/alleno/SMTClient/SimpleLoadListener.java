/*
 * LoadListener that ignores every event. DownloadFile falls back to it when given no listener.
 * getDirection returns 0, which matches neither SMTClient direction constant.
 */
package ru.alleno.SMTClient;

public class SimpleLoadListener implements  LoadListener {

    public void Begin() {
    }

    public void Begin(int sizeTotalBlock) {
    }

    public void Process(int nBlock, int sizeBlock, int sizeTotalBlock) {
    }

    public void End() {
    }

    public void Error(ErrorType e) {
    }
    
    public int getDirection(){
      return 0;  
    }
}
