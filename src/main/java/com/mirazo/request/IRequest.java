/*
 * Callbacks that receive a raw JSON response, split into success and failure.
 */
package com.mirazo.request;

import org.json.JSONObject;

public interface IRequest {
    void onFailure(JSONObject jsonObject);

    void onSuccess(JSONObject jsonObject);
}
