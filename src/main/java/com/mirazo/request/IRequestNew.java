/*
 * Callbacks for a parsed response: success, non-success status, or transport or parse error.
 */
package com.mirazo.request;

import com.android.volley.VolleyError;

public interface IRequestNew {
    void onError(VolleyError volleyError);

    void onFailure(BaseResponse baseResponse);

    void onSuccess(BaseResponse baseResponse);
}
