/*
 * Routes each Volley error, after the parent listener's own handling, to one of two hooks: an HTTP
 * 400 reply goes to the abstract onBadRequestResponse, and every other failure goes to
 * onOtherErrorResponse, which is empty unless a subclass overrides it.
 */
package vn.privanor.yosport.volley;

import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseErrorListener;

public abstract class BadRequestResponseErrorListener extends SwipeRefreshLayoutResponseErrorListener {

    public BadRequestResponseErrorListener(Context context, SwipeRefreshLayoutListener refreshLayoutListener) {
        super(context, refreshLayoutListener);
    }

    @Override
    public void onErrorResponse(@Nullable VolleyError error) {
        super.onErrorResponse(error);
        // Volley leaves networkResponse null when no reply arrived, such as on a timeout, so those
        // errors and a null error take the other-error branch.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
            onBadRequestResponse(error);
        } else {
            onOtherErrorResponse(error);
        }
    }

    /**
     * The error passed here may be null.
     */
    public void onOtherErrorResponse(VolleyError error) {
    }

    /**
     * Xử lý lỗi 400 (Bad Request) của máy chủ trả về.
     *
     * @param error lỗi nhận được từ Volley
     */
    public abstract void onBadRequestResponse(VolleyError error);
}
