package vn.privanor.yosport.volley;

import android.support.annotation.Nullable;

import com.jalsavan.library.listener.SwipeRefreshLayoutListener;

import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.DataPersistentHelper;

/**
 * Đây là listener xử lý việc lấy thông tin người dùng.
 * Class này kế thừa lớp {@link InvalidTokenResponseListener}.
 */
public class UserDetailResponseListener extends InvalidTokenResponseListener<ResponseData<CustomerTO>> {

    private final DataPersistentHelper dataPersistentHelper;

    public UserDetailResponseListener(SwipeRefreshLayoutListener refreshLayoutListener, DataPersistentHelper dataPersistentHelper) {
        super(refreshLayoutListener, dataPersistentHelper);
        this.dataPersistentHelper = dataPersistentHelper;
    }

    /**
     * The parent's status check runs first. Then, only on status 200, the returned customer is
     * saved and the user is marked as logged in. Null replies and other statuses leave stored data
     * unchanged.
     */
    @Override
    public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
        super.onResponse(responseData);
        if (responseData != null && responseData.getStatus() == 200) {
            // The customer is saved before the login flag is set, so the stored user is already in
            // place once the flag reads true.
            CustomerTO customer = responseData.getContent();

            //Save user data;
            dataPersistentHelper.setLoginUser(customer);

            //Save user login
            dataPersistentHelper.setUserLogin(true);
        }
    }
}
