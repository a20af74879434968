/* Stand-in for the Facebook SDK's GraphRequestBatch (outside code, not served by any registry). */
package com.facebook;

import java.util.ArrayList;

public class GraphRequestBatch extends ArrayList<GraphRequest> {
    private int timeoutInMilliseconds;

    public void setTimeout(int timeoutInMilliseconds) {
        this.timeoutInMilliseconds = timeoutInMilliseconds;
    }

    public void executeAsync() {
        GraphRequest.executeBatchAsync(this);
    }
}
