/*
 * Stand-in for Facebook's graph request batch (its SDK's aar needs support libraries no registry
 * here serves): executeAsync answers each request on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestBatch {
    private final GraphRequest[] requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = requests;
    }

    /** No request waits on a server here, so none times out. */
    public void setTimeout(int timeoutInMilliseconds) {
    }

    public void executeAsync() {
        for (GraphRequest request : requests) {
            new Handler(Looper.getMainLooper()).post(request::execute);
        }
    }
}
