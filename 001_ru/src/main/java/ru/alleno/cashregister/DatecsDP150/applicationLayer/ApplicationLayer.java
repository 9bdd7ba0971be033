/*
 * Contract for running a DatecsTask and registering the WrapperCallback that gets results;
 * KKMPortApplicationLayer implements it and queues tasks while it is busy.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.DatecsTask;
import ru.alleno.cashregister.DatecsDP150.wrapper.WrapperCallback;

public interface ApplicationLayer {
    void executeTask(DatecsTask datecsCommand);

    void registerCallBack(WrapperCallback wrapperCallback);
}
