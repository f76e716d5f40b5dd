/*
 * Sends each account request to the app's server as a GET with query parameters, each value
 * URL-encoded and followed by the parameters from SecurityUtils.buildRequestParams. Login and
 * user-info calls go through sendUserRequest, which parses the user and reports to an
 * OnLoginListener. Code, registration, password, profile and logout calls go through sendRequest,
 * which reports to an OnRequestSendListener. The logged-in user lives in the user_info
 * preferences: login writes it via saveUser, logout removes it, and the other calls take userid
 * and code from there or from the caller. Answers arrive through the shared Volley queue after the
 * call has returned.
 */
package com.mirazo.trainticket.user.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.utils.L;
import com.mirazo.utils.PreferenceUtils;
import com.mirazo.utils.SecurityUtils;
import com.mirazo.utils.VolleyErrorHelper;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account on the app's own server. The logged-in user (userid, mobile, name, code) is kept in
 * the "user_info" preferences; code is the login code the server gives, sent back as privateCode.
 * Creating it registers the push device token once (preference "device_token").
 */
public class UserBiz {
    /**
     * These are the keys of the user_info preferences and also of the map getUserInfo returns, so
     * callers read that map with them.
     */
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";

    private static final String PREFERENCE_NAME = "user_info";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    /**
     * Each template is filled by String.format with encoded values in placeholder order; the
     * security parameters are appended after an ampersand.
     */
    private static final String URL_LOGIN = "http://distribution.example/data/index?ac=login&mobile=%s&password=%s";
    private static final String URL_SEND_CODE = "http://distribution.example/data/index?ac=sendCode&mobile=%s&type=%s";
    private static final String URL_VERIFY_CODE = "http://distribution.example/data/index?ac=verifyCode&mobile=%s&code=%s";
    private static final String URL_REGISTER = "http://distribution.example/data/index?ac=register&mobile=%s&code=%s&username=%s&password=%s";
    private static final String URL_MODIFY_PASSWD = "http://distribution.example/data/index?ac=modifyPasswd&cur_user_id=%s&oldPasswd=%s&newPasswd=%s&privateCode=%s";
    private static final String URL_USER_INFO = "http://distribution.example/data/index?ac=userInfo&cur_user_id=%s&privateCode=%s";
    /**
     * Has no placeholders because updateUserInfo appends each parameter itself.
     */
    private static final String URL_UPDATE_USER_INFO = "http://distribution.example/data/index?ac=updateUserInfo";
    private static final String URL_LOGOUT = "http://distribution.example/data/index?ac=logout&cur_user_id=%s&privateCode=%s";
    private static final String URL_DEVICE_TOKEN = "http://distribution.example/data/index?ac=deviceToken&device_token=%s&cur_user_id=%s";

    Context context;
    private SharedPreferences preferences;

    public UserBiz(Context context) {
        this.context = context;
        // The preferences must be open before registerDeviceToken runs, since that reads the
        // stored userid; each new instance makes the token check again.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        registerDeviceToken();
    }

    /**
     * @return userid, mobile, name and code of the stored user; userid is null when logged out
     */
    public Map<String, String> getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // A missing key gives null, so userid is null before the first login and after logout,
        // while mobile survives logout.
        map.put(KEY_USER_ID, preferences.getString(KEY_USER_ID, null));
        map.put(KEY_MOBILE, preferences.getString(KEY_MOBILE, null));
        map.put(KEY_NAME, preferences.getString(KEY_NAME, null));
        map.put(KEY_CODE, preferences.getString(KEY_CODE, null));
        return map;
    }

    public boolean isLogin() {
        // Logged in means a non-empty stored userid; an empty string counts as logged out, the
        // same as a missing key.
        return !TextUtils.isEmpty(preferences.getString(KEY_USER_ID, null));
    }

    public void saveUser(String userId, String name, String mobile, String code) {
        // commit writes synchronously, so isLogin sees the new user as soon as this returns.
        preferences.edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_CODE, code)
                .commit();
    }

    public void login(String mobile, String password, final OnLoginListener listener) {
        String url = String.format(URL_LOGIN, encode(mobile), encode(password)) + "&" + SecurityUtils.buildRequestParams();
        // isLogin true makes a 200 answer store userid, username, mobile and code through
        // saveUser.
        sendUserRequest(url, true, listener);
    }

    public void fetchUserInfo(String userId, String code, final OnLoginListener listener) {
        String url = String.format(URL_USER_INFO, encode(userId), encode(code)) + "&" + SecurityUtils.buildRequestParams();
        // isLogin false stores nothing, and the answer must carry expense, which goes into the
        // returned User.
        sendUserRequest(url, false, listener);
    }

    /**
     * @param type "register" or "resetPasswd"
     */
    public void sendVerifyCode(String mobile, String type, OnRequestSendListener listener) {
        String url = String.format(URL_SEND_CODE, encode(mobile), encode(type)) + "&" + SecurityUtils.buildRequestParams();
        // isLogout false leaves the stored user untouched whatever the answer.
        sendRequest(url, listener, false);
    }

    public void verifyCode(String mobile, String code, OnRequestSendListener listener) {
        String url = String.format(URL_VERIFY_CODE, encode(mobile), encode(code)) + "&" + SecurityUtils.buildRequestParams();
        sendRequest(url, listener, false);
    }

    public void register(String mobile, String code, String userName, String password, OnRequestSendListener listener) {
        String url = String.format(URL_REGISTER, encode(mobile), encode(code), encode(userName), encode(password))
                + "&" + SecurityUtils.buildRequestParams();
        sendRequest(url, listener, false);
    }

    public void modifyPasswd(String userId, String oldPasswd, String newPasswd, String code, OnRequestSendListener listener) {
        String url = String.format(URL_MODIFY_PASSWD, encode(userId), encode(oldPasswd), encode(newPasswd), encode(code))
                + "&" + SecurityUtils.buildRequestParams();
        sendRequest(url, listener, false);
    }

    /**
     * @param params cur_user_id, privateCode and the fields to change (username)
     */
    public void updateUserInfo(Map<String, String> params, OnRequestSendListener listener) {
        // The query is built by hand because the key set varies; parameters follow the map's
        // iteration order, e.g. username "a b" appends &username=a+b.
        StringBuilder url = new StringBuilder(URL_UPDATE_USER_INFO);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys are encoded too; a null value becomes an empty value such as username= .
            url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        url.append('&').append(SecurityUtils.buildRequestParams());
        sendRequest(url.toString(), listener, false);
    }

    /**
     * Logs the stored user out on the server; on success the stored user is cleared, the mobile
     * number stays for the next login.
     */
    public void logout(OnRequestSendListener listener) {
        // Reads userid and code from preferences; when logged out both encode to empty strings and
        // the request still goes out.
        Map<String, String> userMap = getUserInfo();
        String url = String.format(URL_LOGOUT, encode(userMap.get(KEY_USER_ID)), encode(userMap.get(KEY_CODE)))
                + "&" + SecurityUtils.buildRequestParams();
        // isLogout true makes a 200 answer remove userid, name and code.
        sendRequest(url, listener, true);
    }

    private void registerDeviceToken() {
        // Once a token is stored, no further registration request is sent.
        if (PreferenceUtils.contains(context, KEY_DEVICE_TOKEN)) {
            return;
        }
        final String deviceToken = UmengRegistrar.getRegistrationId(context);
        // An empty registration id skips the request; a later UserBiz instance tries again.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        // The userid is null before login, and encode turns it into an empty cur_user_id.
        String url = String.format(URL_DEVICE_TOKEN, encode(deviceToken), encode(preferences.getString(KEY_USER_ID, null)))
                + "&" + SecurityUtils.buildRequestParams();
        L.logInfo("device token url is " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // kept only once the server has it, so a failed try is repeated later
                        if (response.optInt("status") == 200) {
                            PreferenceUtils.putString(context, KEY_DEVICE_TOKEN, deviceToken);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is stored on failure, so the next instance sends the request
                        // again.
                        L.logInfo("device token not registered: " + VolleyErrorHelper.getMessage(error, context));
                    }
                });
        getRequestQueue().add(request);
    }

    /**
     * Login and user info answer {status, msg, data:{userid, username, mobile, code | expense}}.
     * A login stores the user.
     */
    private void sendUserRequest(String url, final boolean isLogin, final OnLoginListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt throws JSONException when status is missing or not numeric,
                            // which lands in the catch and reports -1.
                            int status = response.getInt("status");
                            if (status == 200) {
                                // Any missing field in data (userid, username, mobile, plus code
                                // on login or expense on user info) throws into the catch, so the
                                // listener never gets a partial user.
                                JSONObject data = response.getJSONObject("data");
                                User user = new User();
                                user.setUserId(data.getString("userid"));
                                user.setUserName(data.getString("username"));
                                user.setMobile(data.getString("mobile"));
                                // On login the user is stored before onLoginSuccess, so the
                                // listener already sees isLogin true; code is read before
                                // saveUser, so a missing code stores nothing.
                                if (isLogin) {
                                    saveUser(data.getString("userid"), data.getString("username"),
                                            data.getString("mobile"), data.getString("code"));
                                } else {
                                    user.setExpense(data.getDouble("expense"));
                                }
                                if (listener != null) {
                                    listener.onLoginSuccess(user);
                                }
                            } else {
                                if (listener != null) {
                                    // Any status other than 200 reports -1 with the server's msg,
                                    // or an empty string when msg is absent, since optString gives
                                    // "" then.
                                    listener.onLoginResult(-1, response.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                // A malformed answer goes through onLoginResult, not onLoginError,
                                // with a text built from a ParseError.
                                listener.onLoginResult(-1, VolleyErrorHelper.getMessage(new ParseError(e), context));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // Network or HTTP failures reach onLoginError with VolleyErrorHelper's
                            // text.
                            listener.onLoginError(context, VolleyErrorHelper.getMessage(error, context));
                        }
                    }
                });
        getRequestQueue().add(request);
    }

    /**
     * Requests answered by {status, msg}: onError(1, msg) for status 200, onError(-1, msg)
     * otherwise, onSend(context, reason) when the request fails.
     */
    private void sendRequest(String url, final OnRequestSendListener listener, final boolean isLogout) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                if (isLogout) {
                                    // Only the logout path clears the user; removing userid makes
                                    // isLogin false, and mobile is kept for the next login.
                                    preferences.edit().remove(KEY_USER_ID).remove(KEY_NAME).remove(KEY_CODE).commit();
                                }
                                if (listener != null) {
                                    // Success goes through onError with 1; LogoutCallback and
                                    // RegisterCallback treat any code above 0 as success.
                                    listener.onError(1, response.optString("msg"));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(-1, response.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(-1, VolleyErrorHelper.getMessage(new ParseError(e), context));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // Transport failures take the onSend path instead of onError.
                            listener.onSend(context, VolleyErrorHelper.getMessage(error, context));
                        }
                    }
                });
        getRequestQueue().add(request);
    }

    private RequestQueue getRequestQueue() {
        // Requests share the queue QmpApplication hands out for this context.
        return QmpApplication.getRequestQueue(context);
    }

    private static String encode(String value) {
        // A null value becomes an empty parameter, e.g. a missing code yields privateCode= .
        if (value == null) {
            return "";
        }
        try {
            // Form encoding in UTF-8 turns spaces into +, e.g. "138 0000" gives 138+0000.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Java guarantees UTF-8 support, so in practice this raw-value fallback does not
            // occur.
            return value;
        }
    }
}
