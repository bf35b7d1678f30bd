/*
 * Stores launcher settings and requests lottery ads from a server through a single shared
 * instance. putLuckyDrawAdvertisement saves the caller's listener and posts a request. The shared
 * advertisementInfoResult callback parses the JSON reply into an AdvertisementBean and passes it
 * to whatever listener is stored when the reply arrives. Lottery details are posted with a
 * callback the caller supplies. The preference helpers share one SharedPreferences handle that is
 * created on first use.
 */
package com.velvolia.launcherpad.advertisement.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.launcherpad.LauncherApplication;
import com.velvolia.launcherpad.LogPrinter;
import com.velvolia.launcherpad.advertisement.bean.AdvertisementBean;
import com.velvolia.launcherpad.util.UrlUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementHelper {
    public static final String NEWLINE = "@@";
    private static AdvertisementHelper mInstance;
    private static String TAG = "AdvertisementHelper";
    private SharedPreferences mSharedPrefs;
    private AdvertisementStatusListener mAdStatusListener;

    /**
     * Creates the instance on the first call. The lock stops two threads that call at once from
     * each building their own copy.
     */
    public static synchronized AdvertisementHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AdvertisementHelper();
        }
        return mInstance;
    }

    /**
     * The handle is cached after the first call, so only the first caller's context is used to
     * open it. Every preference method calls this first.
     */
    private void initSharePrefs(Context con) {
        if (mSharedPrefs == null) {
            mSharedPrefs = con.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        }
    }

    public void saveStringData(Context con, String key, String value) {
        initSharePrefs(con);
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(key, value);
        // commit writes to storage before returning, so the value is saved when this method ends.
        editor.commit();
    }

    public void saveIntData(Context con, String key, int value) {
        initSharePrefs(con);
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public SharedPreferences getSharedPrefs(Context con) {
        initSharePrefs(con);
        return mSharedPrefs;
    }

    public interface AdvertisementStatusListener {
        public void putLuckyDrawAdvertisement(AdvertisementBean ad);
    }
    /**
     * One callback serves every ad request. It reads mAdStatusListener only when a reply arrives,
     * so a later call to putLuckyDrawAdvertisement redirects earlier replies that are still
     * pending.
     */
    HttpUtil.ResultCallback advertisementInfoResult = new HttpUtil.ResultCallback() {
        @Override
        public void onSuccess(String responseData, String url) {
            AdvertisementBean bean = new AdvertisementBean();
            // A null reply is dropped and the listener is not called.
            if (responseData != null) {
                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    final int errorCode = jsonObj.getInt("errorCode");
                    Log.e(TAG, "" + errorCode + " ==== " + jsonObj.toString());
                    bean.setErrorCode(errorCode);
                    bean.setErrorMessage(jsonObj.getString("errorMessage"));
                    // Only errorCode 1 fills in the ad fields. With any other code the listener
                    // still receives a bean, but it holds only the code and the message. A missing
                    // key throws JSONException, which is caught below, so the listener is never
                    // called.
                    if (errorCode == 1) {
                        bean.setActivityKey(jsonObj.getString("activityKey"));
                        bean.setId(jsonObj.getInt("id"));
                        bean.setRecommend(jsonObj.getInt("recommend"));
                        bean.setTitle(jsonObj.getString("title"));
                        // Each image URL is parsed as a URI first. One malformed URL throws
                        // URISyntaxException and discards the whole bean.
                        bean.setPicUrl(new URI(jsonObj.getString("picUrl")).toString());
                        bean.setPicBoxUrl(new URI(jsonObj.getString("picBoxUrl")).toString());
                        bean.setSummary(jsonObj.getString("summary"));
                        bean.setDetail(jsonObj.getString("detail"));
                        bean.setKeyPic(new URI(jsonObj.getString("keyPic")).toString());
                    }
                    if (bean != null && mAdStatusListener != null) {
                        Log.e(TAG, "ad_frameLayout : " + bean.toString());
                        mAdStatusListener.putLuckyDrawAdvertisement(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int errorCode) {
            // Failures are only logged, and the listener is not notified.
            LogPrinter.d("ad_debug", "errorCode:" + errorCode);
        }
    };

    /**
     * Replaces any earlier listener and then posts the request with no body.
     */
    public void putLuckyDrawAdvertisement(Context context, AdvertisementStatusListener adStatusListener) {
        mAdStatusListener = adStatusListener;
        HttpUtil httpUtil = HttpUtil.getInstance();
        Log.d("ad_debug", "url:" + UrlUtil.FINDRECOMMEND_ACTION);
        httpUtil.httpClientRequest(context, UrlUtil.FINDRECOMMEND_ACTION,
                HttpUtil.METHOD_POST, null, advertisementInfoResult);
    }

    private AdvertisementBean mShareAdBean = null;

    public AdvertisementBean getShareAdBean() {
        return mShareAdBean;
    }

    public void setShareAdBean(AdvertisementBean bean) {
        mShareAdBean = bean;
    }

    /**
     * The caller's JSON is the request body, and the reply goes to the caller's callback, not to
     * mAdStatusListener.
     */
    public void commitPersonLotteryInfo(Context context, JSONObject jsonObj, HttpUtil.ResultCallback commitResultCallback) {
        HttpUtil httpUtil = HttpUtil.getInstance();
        httpUtil.httpClientRequest(context, UrlUtil.SAVELOTTERY_ACTION,
                HttpUtil.METHOD_POST, jsonObj, commitResultCallback);
    }

    public String getPhoneNumber(Context con) {
        TelephonyManager telManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getLine1Number();
    }
}
