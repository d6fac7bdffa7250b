/*
 * After the parent's error handling, calls the abstract onUnauthorizedResponse when a Volley error
 * carries a network response with HTTP status 401. Null errors, errors without a network response
 * and other status codes get only the parent's handling.
 */
package vn.privanor.yosport.volley;

import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseErrorListener;

public abstract class UnauthorizedErrorListener extends SwipeRefreshLayoutResponseErrorListener {

    public UnauthorizedErrorListener(Context context, SwipeRefreshLayoutListener refreshLayoutListener) {
        super(context, refreshLayoutListener);
    }

    @Override
    public void onErrorResponse(@Nullable VolleyError error) {
        super.onErrorResponse(error);
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            onUnauthorizedResponse(error);
        }
    }

    /**
     * Xử lý lỗi 401 khi máy chủ từ chối quyền truy cập.
     */
    public abstract void onUnauthorizedResponse(VolleyError error);
}
