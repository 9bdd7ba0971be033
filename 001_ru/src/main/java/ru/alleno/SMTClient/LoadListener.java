/*
 * Events a transfer reports: start, total size, per-block progress, error and end.
 */
package ru.alleno.SMTClient;

public interface LoadListener {
    void Begin();
    void Begin(int totalSize);
    void Process(int nBlock, int sizeBlock, int sizeTotalBlock);
    void End();
    void Error(ErrorType errorType);
    int getDirection();
}
