/* Stand-in for the Tapjoy SDK's TJEventCallback (the real SDK is not available): told by
 * TJEvent.send(); the stand-in only ever calls sendEventCompleted(event, false). */
package com.tapjoy;

public interface TJEventCallback {
    void sendEventCompleted(TJEvent event, boolean contentIsAvailable);

    void sendEventFail(TJEvent event, TJError error);

    void contentIsReady(TJEvent event, int contentType);

    void contentDidShow(TJEvent event);

    void contentDidDisappear(TJEvent event);

    void didRequestAction(TJEvent event, TJEventRequest request);
}
