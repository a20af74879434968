/* Stand-in for the Facebook SDK's GraphResponse (outside code, not served by any registry). */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "GraphResponse{json=" + jsonObject + ", error=" + (error == null ? null : error.getMessage()) + "}";
    }
}
