/*
 * Sends three kinds of HTTP request, each on its own new thread: a form POST that fetches an order
 * list, a GET tracking hit, and a GET id-mapping report whose query is Base64. Each request is
 * built from app and device details. getOderList and relevanceReport pass the body or a failure
 * text to an OnApiResult on that worker thread. report shares the static PVID with later calls: a
 * reportType of 0 makes a new id, and other types reuse the last one, or send an empty one if none
 * was made yet. The oaid and the uid are cached in static preferences, so later calls reuse them.
 */
package com.jalbedor.lib.ui.splash;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.baselibrary.utils.Base64Utils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.lib.utils.LibContants;
import com.jalbedor.oaid.DevicesUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class AdHttpHolderUtils {

    /**
     * The page-view id sent with every tracking report. It is written under report's lock when
     * reportType is 0, and stays empty until that has happened once.
     */
    public static String PVID = "";

    /**
     * Fetches the order list as a url-encoded POST to LibContants.URL_AD and returns at once. The
     * callback runs later on the worker thread. Under HttpURLConnection, statuses of 400 or more
     * make getInputStream throw, so they reach the catch and give the plain failure text. The else
     * branch only sees other non-200 codes.
     */
    public static void getOderList(String Pvid, long tsTimme, String deviceId, String androidId, String channel, OnApiResult result) {
        new Thread(()->{
            String orderUrl = LibContants.URL_AD;
            StringBuilder sb = new StringBuilder();
            // A null or empty deviceId falls back to the Android ID, so the DeviceId field is
            // never built from an empty argument.
            String deviceid = TextUtils.isEmpty(deviceId)? CommonUtils.getAndroidID():deviceId;
            HttpURLConnection urlConnection = null;
            try {
                // URLEncoder.encode throws on a null value, so a null Pvid, channel or androidId
                // ends in the catch and gives onFailure, not a request.
                sb.append("Pvid="+ URLEncoder.encode(Pvid,"UTF-8"));
                // The timestamp goes out as a decimal string; for example, 42 gives "&TsTime=42".
                sb.append("&TsTime="+ URLEncoder.encode(String.valueOf(tsTimme),"UTF-8"));
            sb.append("&DeviceId="+ URLEncoder.encode(deviceid,"UTF-8"));
            sb.append("&Channel="+ URLEncoder.encode(channel,"UTF-8"));  //推广通道号
            sb.append("&AppVersion="+ URLEncoder.encode(AppUtils.getAppVersionName(),"UTF-8")); //应用版本
            // The version code is numeric, so it needs no encoding.
            sb.append("&AppVersionCode="+ AppUtils.getAppVersionCode()); //应用VersionCode
            sb.append("&PackageName="+ URLEncoder.encode(AppUtils.getAppPackageName(),"UTF-8")); //应用包名
            sb.append("&AppName="+ URLEncoder.encode(AppUtils.getAppName(),"UTF-8")); //应用Name
            sb.append("&androidid="+URLEncoder.encode(androidId,"UTF-8"));
                // The network type is sent as its enum constant name, which is a plain identifier
                // and is left unencoded.
                sb.append("&nt="+ NetworkUtils.getNetworkType().name());

                Log.d("mrs","getOderList:req:"+sb.toString());

            urlConnection = (HttpURLConnection) new URL(orderUrl).openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written after connect; every field above is url-encoded, so writeBytes,
            // which keeps only the low byte of each char, loses nothing.
            urlConnection.connect();
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            String content = sb.toString();
            out.writeBytes(content);
            out.flush();
            out.close();
            // The whole body is read before the status is checked, so onResponse gets the full
            // text with its line breaks stripped by readLine.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder sb2 = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb2.append(line);
            }

            Log.d("mrs","getOderList:resp:"+sb2.toString());
            // A call where nothing throws ends in exactly one callback here.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result.onResponse(sb2.toString());
            }else{
                result.onFailure("请求失败"+urlConnection.getResponseCode()+urlConnection.getResponseMessage());
            }
            reader.close();
            } catch (Exception e) {
                // Any failure while building, sending or reading lands here, including a throw
                // from the caller's onResponse, which is then followed by onFailure.
                Log.d("mrs","getOderList:err:"+e.getMessage());
                result.onFailure("请求失败");
                e.printStackTrace();
            } finally {
                // urlConnection stays null if the failure came before openConnection, for example
                // from a null encode argument, so the check avoids a NullPointerException.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }


        }).start();

    }

    /**
     * Sends one tracking hit as a GET query. It does nothing until the privacy dialog flag is set.
     * The lock covers only the check, the pvid and the thread start, not the request itself.
     */
    public static synchronized void report(int sdkType, int adType, int reportType) {
        //如果没有开启过隐私弹窗，不作任何操作；
        if (!SPStaticUtils.getBoolean("KEY_IS_SHOW_PRIVACYDIALOG", false)) {
            return;
        }
        //reportType 为 0 时生成新的 pvid
        if (reportType == 0) {
            // A fresh random UUID starts a new page view. Hits with other report types keep
            // sending this id until the next type-0 call.
            PVID = UUID.randomUUID().toString();
        }
        // The id is copied while the lock is held, so this hit sends the pvid of this call even if
        // a later call replaces PVID before the thread runs.
        final String pvid = PVID;
        new Thread(new Runnable() {
            // These are fields of the Runnable, not locals, so the finally block can reach
            // whichever of them were set before a failure.
            private HttpURLConnection urlConnection;
            private BufferedReader bufferedReader;


            @Override
            public void run() {

                String oaid;
                // The oaid is fetched only when nothing is cached and is then stored. If the fetch
                // gives an empty value, that is stored too, and the next hit tries again.
                if (TextUtils.isEmpty(SPStaticUtils.getString("sm_oaid"))) {
                    oaid = DevicesUtil.getOaid();
                    SPStaticUtils.put("sm_oaid", oaid);
                }else {
                    oaid = SPStaticUtils.getString("sm_oaid");
                }

                StringBuilder sb = new StringBuilder();
                sb.append(LibContants.URL_REPORT_TRACKER);
                sb.append("?");
                sb.append("pvid="+EncodeUtils.urlEncode(pvid));
                sb.append("&ts="+System.currentTimeMillis());
                sb.append("&deviceid="+EncodeUtils.urlEncode(oaid));   //oaid,注意，不是androidid
                // The channel comes from the app's manifest meta-data under that key, url-encoded
                // like the other text fields.
                sb.append("&channel="+EncodeUtils.urlEncode(MetaDataUtils.getMetaDataInApp("UMENG_CHANNEL")));  //umengCHannel
                sb.append("&appversion="+AppUtils.getAppVersionCode());
                sb.append("&apppkg="+ EncodeUtils.urlEncode(AppUtils.getAppPackageName()));
                sb.append("&appname="+ EncodeUtils.urlEncode(AppUtils.getAppName()));  // 应用名
                sb.append("&brand="+EncodeUtils.urlEncode(DeviceUtils.getManufacturer()));   //手机厂商
                sb.append("&model="+EncodeUtils.urlEncode(DeviceUtils.getModel()));     //手机型号
                // The three numbers are passed through as given. For example, report(1, 2, 0) adds
                // "&sdktype=1&adtype=2&reporttype=0".
                sb.append("&sdktype="+sdkType);  //sdk类型
                sb.append("&adtype="+adType);        //广告类型
                sb.append("&reporttype="+reportType);  //行为值
                sb.append("&androidid="+EncodeUtils.urlEncode(CommonUtils.getAndroidID()));


                Log.d("mrs","上报的连接："+sb.toString());

                try {
                    // The full query goes in the URL, so a malformed base URL constant shows up as
                    // MalformedURLException in the catch below.
                    URL url = new URL(sb.toString());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.connect();
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                    InputStream inStream = urlConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                    String line;
                    StringBuilder result = new StringBuilder();
                    Log.d("mrs","=========="+"请求结果"+"========="+urlConnection.getResponseCode());
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // bufferedReader is only set once the input stream opened, so after an earlier
                    // failure only the connection is released.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Gives a uid that stays the same across calls. The Android ID is stored the first time. If
     * that is empty, a random UUID is stored in its place, and later calls return the stored value
     * without asking again.
     */
    private static String getUid() {
        if(TextUtils.isEmpty(SPStaticUtils.getString("common_uid"))){
            SPStaticUtils.put("common_uid",CommonUtils.getAndroidID());
        }

        if(TextUtils.isEmpty(SPStaticUtils.getString("common_uid"))){
            SPStaticUtils.put("common_uid",UUID.randomUUID().toString());
        }

        return SPStaticUtils.getString("common_uid");
    }

    public static void relevanceReport(OnApiResult onApiResult) {
        new Thread(new Runnable() {
            private HttpURLConnection urlConnection;
            private BufferedReader bufferedReader;


            @Override
            public void run() {

                // The payload goes in one "q" parameter, as Base64 of a small query string, not as
                // separate fields.
                String idMapUrl = LibContants.URL_REPORT_IDMAP+"?q=";
                StringBuilder sb = new StringBuilder();
                // For an Android ID "abc" whose uid was stored from it, this builds
                // "aid=abc&uid=abc". The two differ only when the UUID fallback was used.
                sb.append("aid=").append(CommonUtils.getAndroidID()).append("&uid=").append(getUid());
                // getBytes uses the platform default charset. Both ids are ASCII in the usual
                // case, so the encoded text does not depend on it.
                String urlAction=idMapUrl+ Base64Utils.encode(sb.toString().getBytes());
                Log.d("snmitest","relevanceReport Request:"+sb.toString()+"   "+urlAction);
                try {
                    URL url = new URL(urlAction);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.connect();
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                    InputStream inStream = urlConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inStream));

                    String line;
                    StringBuilder result = new StringBuilder();
                    Log.d("snmitest","relevanceReport respons:"+urlConnection.getResponseCode()+urlConnection.getResponseMessage());
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }

                    // The status is checked after the body has been read. Here too, codes of 400
                    // or more have already thrown from getInputStream and reached the catches.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        onApiResult.onResponse(result.toString());
                    } else  {
                        onApiResult.onFailure("请求失败");
                    }
                } catch (MalformedURLException e) {
                    // Both failure kinds give the same plain failure text, so the caller cannot
                    // tell a bad URL from a network error.
                    e.printStackTrace();
                    onApiResult.onFailure("请求失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    onApiResult.onFailure("请求失败");
                } finally {
                    // Closing happens in the finally block, so the reader and connection are
                    // released on success and failure alike.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Callback for getOderList and relevanceReport. Both methods run on the worker thread, so an
     * implementation that touches views must post back to the main thread itself.
     */
    public interface OnApiResult {

        void onResponse(String msg);

        void onFailure(String msg);
    }
}
