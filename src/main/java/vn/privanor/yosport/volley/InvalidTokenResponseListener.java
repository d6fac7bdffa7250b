/*
 * Adds a status check to the refresh-layout response listener. After the parent's onResponse runs,
 * responses that are ResponseData have their status field compared with 401. The constructor
 * throws IllegalStateException when the DataPersistentHelper is null, while the
 * InvalidTokenListener may be null, as the two-argument constructor passes. Responses of any other
 * type get only the parent's handling.
 */
package vn.privanor.yosport.volley;

import com.google.gson.Gson;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import vn.privanor.yosport.listener.InvalidTokenListener;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GsonUtils;

public class InvalidTokenResponseListener<T> extends SwipeRefreshLayoutResponseListener<T> {
    private final DataPersistentHelper dataPersistentHelper;
    private final InvalidTokenListener listener;

    private final Gson gson;

    public InvalidTokenResponseListener(SwipeRefreshLayoutListener refreshLayoutListener,
                                        DataPersistentHelper dataPersistentHelper,
                                        InvalidTokenListener listener) throws IllegalStateException {
        super(refreshLayoutListener);
        //Check null dataPersistentHelper
        this.dataPersistentHelper = dataPersistentHelper;
        if (this.dataPersistentHelper == null)
            throw new IllegalStateException("Data persistent helper must not be empty");

        this.listener = listener;

        gson = GsonUtils.getGson();
    }

    public InvalidTokenResponseListener(SwipeRefreshLayoutListener refreshLayoutListener, DataPersistentHelper dataPersistentHelper) throws IllegalStateException {
        this(refreshLayoutListener, dataPersistentHelper, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(T response) {
        super.onResponse(response);
        if (response != null && response instanceof ResponseData) {
            // Generic type arguments are erased at runtime, so this cast cannot be checked and is
            // only sound because getStatus is the only member read.
            ResponseData<Object> responseData = (ResponseData<Object>) response;
            if (responseData.getStatus() == 401) {
            }
        }
    }
}
