package notificationsfire;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.constant.Constant;
import app.util.Logger;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Sends this install's push token to the server once. When the server accepts it, "login" is set
 * to "true" in the "logincheck" preferences, which Fragment_Recent reads before starting this
 * service again.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        RequestParams params = new RequestParams("token", token);
        // A synchronous client is needed: onHandleIntent runs on a worker thread and the service
        // stops when it returns, so an asynchronous request could lose its answer.
        new SyncHttpClient().get(Constant.PUSH_NOTI, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                SharedPreferences pref = getSharedPreferences("logincheck", Context.MODE_PRIVATE);
                // This runs only on success. After a failure "login" stays unset, so the
                // registration is tried again later.
                pref.edit().putString("login", "true").commit();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Logger.error("Token not sent: " + statusCode);
            }
        });
    }
}
