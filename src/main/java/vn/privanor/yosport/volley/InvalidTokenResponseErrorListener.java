/*
 * After the parent's handling, the body of an HTTP 401 reply is read as UTF-8 JSON, parsed into an
 * AuthToken, and passed to an InvalidTokenHelper so it can show a dialog. The constructor requires
 * both the persistence helper and the token helper, and throws IllegalStateException when either
 * is null. Errors with another status code, or with no network response, get only the parent's
 * handling.
 */
package vn.privanor.yosport.volley;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseErrorListener;

import java.nio.charset.Charset;

import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.util.InvalidTokenHelper;

public class InvalidTokenResponseErrorListener extends SwipeRefreshLayoutResponseErrorListener {

    private final DataPersistentHelper dataPersistentHelper;
    private final InvalidTokenHelper helper;
    private final Gson gson;

    public InvalidTokenResponseErrorListener(@NonNull Context context,
                                             SwipeRefreshLayoutListener refreshLayoutListener,
                                             @NonNull DataPersistentHelper dataPersistentHelper,
                                             @NonNull InvalidTokenHelper helper) throws IllegalStateException {
        super(context, refreshLayoutListener);
        //Check null dataPersistentHelper
        this.dataPersistentHelper = dataPersistentHelper;
        // Checking here makes a missing helper fail when the listener is built rather than on the
        // first 401.
        if (this.dataPersistentHelper == null)
            throw new IllegalStateException("Data persistent helper must not be empty");

        this.helper = helper;
        if (this.helper == null)
            throw new IllegalStateException("Invalid token helper must not be empty");
        gson = GsonUtils.getGson();
    }

    public InvalidTokenResponseErrorListener(@NonNull Context context,
                                             @NonNull DataPersistentHelper dataPersistentHelper,
                                             @NonNull InvalidTokenHelper listener) throws IllegalStateException {
        // Delegates with a null refresh listener, and the main constructor's null checks still
        // apply.
        this(context, null, dataPersistentHelper, listener);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            // The raw response bytes are decoded explicitly as UTF-8 before Gson parses them.
            String result = new String(error.networkResponse.data, Charset.forName("UTF-8"));
            // The anonymous TypeToken subclass hands Gson the AuthToken type to build.
            AuthToken authToken = gson.fromJson(result, new TypeToken<AuthToken>(){}.getType());
            helper.showDialog(authToken);
        }
    }
}
