/*
 * Implements the passenger operations as Volley GET requests. Each URL is built by filling a
 * format template and appending the parameters from SecurityUtils.buildRequestParams, and the
 * request is queued on the queue obtained from QmpApplication. A remote query parses the returned
 * listing into Passenger objects and replaces the PassengerDao store with them; a failed request
 * or a local query serves the stored list instead. Add, modify and delete send their fields in the
 * query string and report the server's status and msg through OnRequestSendListener. Volley runs
 * every callback asynchronously, after the calling method has returned.
 */
package com.mirazo.trainticket.passenger.biz;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirazo.R;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.passenger.db.PassengerDao;
import com.mirazo.utils.L;
import com.mirazo.utils.SecurityUtils;
import com.mirazo.utils.VolleyErrorHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerBiz implements IPassengerBiz {
    /**
     * Keys callers put in the params map for addPassenger and modifyPassenger. Only
     * modifyPassenger reads KEY_ID.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_IDENTIFY_TYPE = "identifyType";
    public static final String KEY_IDENTIFY = "identify";

    /**
     * String.format fills the %s slots in order. After that, & and the SecurityUtils parameters
     * are appended to the built URL.
     */
    private static final String URL_QUERY_TOURISTS = "http://distribution.railtrip.example/data/index?ac=userTouristList&cur_user_id=%s";
    private static final String URL_ADD_TOURIST = "http://distribution.railtrip.example/data/index?ac=addTourist&cur_user_id=%s&name=%s&identifyType=%s&identify=%s";
    private static final String URL_MODIFY_TOURIST = "http://distribution.railtrip.example/data/index?ac=modifyTourist&cur_user_id=%s&id=%s&name=%s&identifyType=%s&identify=%s";
    private static final String URL_DELETE_TOURIST = "http://distribution.railtrip.example/data/index?ac=delContacter&cur_user_id=%s&id=%s";

    private RequestQueue requestQueue;
    /**
     * Kept for creating PassengerDao, for VolleyErrorHelper messages and for string resources
     * inside the callbacks.
     */
    Context context;

    public PassengerBiz(Context context) {
        this.context = context;
        requestQueue = QmpApplication.getRequestQueue(context);
    }

    @Override
    public void queryPassengers(String uid, boolean remote, final OnPassengerQueryListener listener) {
        // Created before the branch because the success callback writes to this DAO and the error
        // callback reads from it after this method returns.
        final PassengerDao dao = new PassengerDao(context);
        if(remote) {
            // uid is inserted as given, without URL encoding.
            String url = String.format(URL_QUERY_TOURISTS, uid) + "&" + SecurityUtils.buildRequestParams();
            L.logInfo("query passenger url is " + url);
            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parseQueryResponse(response);
                        }

                        public void parseQueryResponse(JSONObject response) {
                            List<Passenger> passengers = new ArrayList<Passenger>();
                            try {
                                // getInt throws JSONException when status is missing. That skips
                                // parsing, and the listener still receives an empty list.
                                int status = response.getInt("status");
                                if(status == 200) {
                                    // getString and getInt throw when a key is absent, so an item
                                    // missing id, uid, name, touristType, delFlag, identify or
                                    // identifyType ends the loop. The mobile, address and birthday
                                    // fields come from optString and become empty strings when
                                    // absent.
                                    JSONArray passengerArray = response.getJSONObject("data").getJSONArray("listing");
                                    for(int i = 0; i < passengerArray.length(); i++) {
                                        JSONObject tempObject = passengerArray.getJSONObject(i);
                                        Passenger tempPassenger = new Passenger();
                                        tempPassenger.setId(tempObject.getString("id"));
                                        tempPassenger.setUid(tempObject.getString("uid"));
                                        tempPassenger.setName(tempObject.getString("name"));
                                        tempPassenger.setMobile(tempObject.optString("mobile"));
                                        tempPassenger.setAddress(tempObject.optString("address"));
                                        tempPassenger.setTypeName(tempObject.getString("touristType"));
                                        tempPassenger.setDelFlag(tempObject.getInt("delFlag"));
                                        tempPassenger.setBirthday(tempObject.optString("birthday"));
                                        tempPassenger.setIdentifyNo(tempObject.getString("identify"));
                                        tempPassenger.setIdentifyTypeName(tempObject.getString("identifyType"));
                                        passengers.add(tempPassenger);
                                    }
                                    // 更新本地存储数据库
                                    dao.replaceAll(passengers);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached for every response. A non-200 status reports success with an
                            // empty list, and a JSON error mid-loop reports the passengers parsed
                            // before it.
                            if(listener != null) {
                                listener.onQuerySuccess(passengers);
                            }
                       }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 网络请求失败时返回本地数据
                            List<Passenger> passengers = dao.queryAll(uid);
                            if(listener != null) {
                                listener.onQuerySuccess(passengers);
                                String errMsg = VolleyErrorHelper.getMessage(error, context);
                                listener.onQueryError(context, errMsg);
                            }
                        }
                    });
            requestQueue.add(jsonRequest);
        }else {
            // Local mode answers synchronously, before queryPassengers returns.
            List<Passenger> passengers = dao.queryAll(uid);
            if(listener != null) {
                listener.onQuerySuccess(passengers);
            }
        }
    }

    @Override
    public void addPassenger(String uid, Map<String, String> params, final OnRequestSendListener listener) {
        String url = null;
        try {
            // The name, identify type and identify values are URL-encoded as UTF-8 so spaces and
            // non-ASCII text, such as Chinese names, survive the query string. All three keys must
            // be present, since URLEncoder.encode rejects null.
            url = String.format(URL_ADD_TOURIST, uid, URLEncoder.encode(params.get(KEY_NAME), "utf-8"), URLEncoder.encode(params.get(KEY_IDENTIFY_TYPE), "utf-8"), URLEncoder.encode(params.get(KEY_IDENTIFY), "utf-8"))+ "&" + SecurityUtils.buildRequestParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        L.logInfo("insert url is " + url);
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      parseAddResponse(response);
                    }

                    public void parseAddResponse(JSONObject response) {
                        try {
                            // Status 200 reaches onError with code 1 and any other status with -1,
                            // each carrying the server's msg. A missing status or msg falls to the
                            // catch, which sends -1 with the generic_error string.
                            int status = response.getInt("status");
                            if(status == 200) {
                                if(listener != null) {
                                    listener.onError(1, response.getString("msg"));
                                }
                            }else {
                                if(listener != null) {
                                    listener.onError(-1, response.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(listener != null) {
                                listener.onError(-1, context.getString(R.string.generic_error));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures go to onSend, with the context and a message from
                        // VolleyErrorHelper, not to onError.
                        if(listener != null) {
                            String errMsg = VolleyErrorHelper.getMessage(error, context);
                            listener.onSend(context, errMsg);
                        }
                    }
                });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void deletePassenger(String uid, String id, final OnRequestSendListener listener) {
        // uid and id are both inserted without URL encoding.
        String url = String.format(URL_DELETE_TOURIST, uid, id) + "&" + SecurityUtils.buildRequestParams();
        L.logInfo("delete url is " + url);
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseDeleteResponse(response);
                    }

                    public void parseDeleteResponse(JSONObject response) {
                        try {
                            // Same status handling as addPassenger: 200 gives code 1, any other
                            // status -1, and a parse failure -1 with generic_error.
                            int status = response.getInt("status");
                            if(status == 200) {
                                if(listener != null) {
                                    listener.onError(1, response.getString("msg"));
                                }
                            }else {
                                if(listener != null) {
                                    listener.onError(-1, response.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(listener != null) {
                                listener.onError(-1, context.getString(R.string.generic_error));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(listener != null) {
                            String errMsg = VolleyErrorHelper.getMessage(error, context);
                            listener.onSend(context, errMsg);
                        }
                    }
                });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void modifyPassenger(String uid, Map<String, String> params, final OnRequestSendListener listener) {
        String url = null;
        try {
            // The id from KEY_ID is inserted as given, while the name, identify type and identify
            // values are URL-encoded as UTF-8. All four keys must be present for the call to
            // succeed.
            url = String.format(URL_MODIFY_TOURIST, uid, params.get(KEY_ID), URLEncoder.encode(params.get(KEY_NAME), "utf-8"), URLEncoder.encode(params.get(KEY_IDENTIFY_TYPE), "utf-8"), URLEncoder.encode(params.get(KEY_IDENTIFY), "utf-8")) + "&" + SecurityUtils.buildRequestParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        L.logInfo("update url is " + url);
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseModifyResponse(response);
                    }

                    public void parseModifyResponse(JSONObject response) {
                        try {
                            // Status 200 gives code 1 and any other status -1, each with the
                            // server's msg. A parse failure sends -1 with generic_error.
                            int status = response.getInt("status");
                            if(status == 200) {
                                if(listener != null) {
                                    listener.onError(1, response.getString("msg"));
                                }
                            }else {
                                if(listener != null) {
                                    listener.onError(-1, response.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(listener != null) {
                                listener.onError(-1, context.getString(R.string.generic_error));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As with add and delete, transport failures are reported through onSend
                        // rather than onError.
                        if(listener != null) {
                            String errMsg = VolleyErrorHelper.getMessage(error, context);
                            listener.onSend(context, errMsg);
                        }
                    }
                });
        requestQueue.add(jsonRequest);
    }
}
