/*
 * Static helpers that send the app's HTTP calls through Retrofit. Each public request method
 * builds its own Retrofit instance against a LibContants base URL, creates the APIService proxy,
 * enqueues one asynchronous call and returns at once. Outcomes reach the caller later through
 * OnApiResult.onSuccess or onFailure, or are only logged. userInfo works differently: it shares
 * state through the static User.USER, a JSON file named "user" in the external app cache, and
 * UserEvent posts. reportprivacyopup sends analytics events only after a stored privacy flag is
 * set.
 */
package com.jalbedor.baselibrary.utils;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.jalbedor.baselibrary.api.APIService;
import com.jalbedor.baselibrary.bean.ApiDataResult;
import com.jalbedor.baselibrary.bean.ApiResult;
import com.jalbedor.baselibrary.bean.AppSwitchConfigInfo;
import com.jalbedor.baselibrary.bean.AppSwitchMusicInfo;
import com.jalbedor.baselibrary.bean.FeedBackRequest;
import com.jalbedor.baselibrary.bean.LoginRequest;
import com.jalbedor.baselibrary.bean.PriceRequest;
import com.jalbedor.baselibrary.bean.PriceResult;
import com.jalbedor.baselibrary.bean.PrivateReportResult;
import com.jalbedor.baselibrary.bean.User;
import com.jalbedor.baselibrary.bean.UserInfoResult;
import com.jalbedor.baselibrary.bean.WXPayRequest;
import com.jalbedor.baselibrary.bean.WebRequest;
import com.jalbedor.baselibrary.bean.WxPayBean;
import com.jalbedor.baselibrary.bean.WxPayResult;
import com.jalbedor.baselibrary.event.UserEvent;
import com.jalbedor.lib.utils.LibContants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {

    /**
     * Retrofit needs a base URL that ends in "/", which the "te/tk/" suffix supplies.
     */
    public static final String URL_API_REPORT = LibContants.BASE_URL_L + "te/tk/";
    private static final String TAG = "ApiUtils";
    /**
     * 设备的唯一标现
     */
    public static String deviceId = CommonUtils.getAndroidID();

    /**
     * Sends the device's Android ID and a stored uid to the relevance endpoint as one Base64
     * token, and only logs the outcome.
     */
    public static void relevanceReport() {
        try {
            StringBuilder url = new StringBuilder();
            // Builds a query such as "aid=<androidId>&uid=<uid>". If "common_uid" is not stored,
            // the default is a fresh random UUID that is never saved, so each such call sends a
            // different uid.
            url.append("aid=").append(CommonUtils.getAndroidID()).append("&uid=").append(SPStaticUtils.getString("common_uid", UUID.randomUUID().toString()));
            // Uses the private Factory converter, which closes every response body and returns
            // null, so the reply's content is never parsed.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(LibContants.BASE_URL_S)
                    .addConverterFactory(new Factory())
                    .build();
            // getBytes() uses the platform default charset before Base64Utils.encode.
            String relevanceToken = Base64Utils.encode(url.toString().getBytes());
            APIService apiService = retrofit.create(APIService.class);
            apiService.relevanceReport(relevanceToken).enqueue(new Callback<PrivateReportResult<Object>>() {
                @Override
                public void onResponse(Call<PrivateReportResult<Object>> call, Response<PrivateReportResult<Object>> response) {
                    if (null != response && null != response.body()) {
                        PrivateReportResult reportResult = response.body();
                        Log.i("relevanceReport", "onResponse" + reportResult.toString() + "   " + reportResult.getCode() + "   " + reportResult.getMsg());
                    }
                }

                @Override
                public void onFailure(Call<PrivateReportResult<Object>> call, Throwable t) {
                    Log.i("relevanceReport", "onFailure" + t.toString());
                }
            });
        } catch (Exception e) {
            // Only errors thrown while building or enqueuing are caught here; network errors
            // arrive in onFailure instead.
            e.printStackTrace();
        }
    }


    /**
     * Posts the feedback text and contact as a JSON body built from FeedBackRequest, passing the
     * app version name for both version arguments.
     */
    public static void feedBack(String feedbackContent, String feedbackContact, final OnApiResult onApiResult) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_FEEDBACK)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = retrofit.create(APIService.class);
        FeedBackRequest feedBackRequest = new FeedBackRequest(feedbackContent, feedbackContact, com.blankj.utilcode.util.AppUtils.getAppVersionName(), com.blankj.utilcode.util.AppUtils.getAppVersionName());
        String jsonData = new Gson().toJson(feedBackRequest);
        Log.d(TAG, "feedBack Request:" + jsonData);
        // OkHttp encodes the String body as UTF-8 because the media type names no charset.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonData);
        apiService.feedBack(requestBody).enqueue(new Callback<ApiResult<Object>>() {
            @Override
            public void onResponse(Call<ApiResult<Object>> call, Response<ApiResult<Object>> response) {
                // When the body is null, neither onSuccess nor onFailure is called, so the caller
                // hears nothing.
                if (null != response && null != response.body()) {
                    ApiResult<Object> feedbackResult = response.body();
                    // This endpoint treats code 1 as success, and the server's msg is passed on in
                    // both branches.
                    if (response.body().getCode() == 1) {
                        onApiResult.onSuccess(feedbackResult.getMsg());
                    } else {
                        onApiResult.onFailure(feedbackResult.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Object>> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());
            }
        });
    }

    public static void snmiReport(String name, String data) {
        // A new SmReport is created for every call, so no reporter state carries between calls.
        new SmReport().snmiReport(name, data);
    }

    /**
     * Asks the config server for a switch of the given type for this app, channel and the deviceId
     * captured when the class loaded.
     */
    public static void getAppSwitchConfig(String channel, String type,final OnApiResult onApiResult) {
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        WebRequest obWebRequest = new WebRequest.Builder()
                .setAppName(com.blankj.utilcode.util.AppUtils.getAppName())
                .setAppVersion(com.blankj.utilcode.util.AppUtils.getAppVersionName())
                .setChannel(channel)
                .setDeviceId(deviceId)
                .setPackageName(com.blankj.utilcode.util.AppUtils.getAppPackageName())
                .setSwitchType(type)
                .build();
        Call<ApiDataResult<AppSwitchConfigInfo>> call = apiService.getOpenADRequest(obWebRequest);
        call.enqueue(new Callback<ApiDataResult<AppSwitchConfigInfo>>() {
            @Override
            public void onResponse(Call<ApiDataResult<AppSwitchConfigInfo>> call, Response<ApiDataResult<AppSwitchConfigInfo>> response) {

                if (null == response || null == response.body()) {
                    return;
                }

                ApiDataResult<AppSwitchConfigInfo> config = response.body();
                if (response.body().getData() != null) {
                    // onSuccess gets either the AppSwitchConfigInfo object or Boolean false when
                    // data is missing, so callers must check the runtime type.
                    onApiResult.onSuccess(config.getData());
                } else {
                    onApiResult.onSuccess(false);
                }

            }

            @Override
            public void onFailure(Call<ApiDataResult<AppSwitchConfigInfo>> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Same request shape as getAppSwitchConfig, but the Android ID is read again on each call
     * instead of using deviceId.
     */
    public static void getAppSwtichMusic(String channel, String type, final OnApiResult onApiResult) {
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        WebRequest obWebRequest = new WebRequest.Builder()
                .setAppName(com.blankj.utilcode.util.AppUtils.getAppName())
                .setAppVersion(com.blankj.utilcode.util.AppUtils.getAppVersionName())
                .setChannel(channel)
                .setDeviceId(CommonUtils.getAndroidID())
                .setPackageName(com.blankj.utilcode.util.AppUtils.getAppPackageName())
                .setSwitchType(type)
                .build();
        Call<ApiDataResult<AppSwitchMusicInfo>> call = apiService.getAppSwtichMusic(obWebRequest);
        call.enqueue(new Callback<ApiDataResult<AppSwitchMusicInfo>>() {
            @Override
            public void onResponse(Call<ApiDataResult<AppSwitchMusicInfo>> call, Response<ApiDataResult<AppSwitchMusicInfo>> response) {
                if (null == response || null == response.body()) {
                    return;
                }
                ApiDataResult<AppSwitchMusicInfo> config = response.body();
                if (response.body().getData() != null) {
                    // Passes only the isOpen() flag. Missing data also yields false, so false
                    // means either "closed" or "no data".
                    onApiResult.onSuccess(config.getData().isOpen());
                } else {
                    onApiResult.onSuccess(false);
                }
            }

            @Override
            public void onFailure(Call<ApiDataResult<AppSwitchMusicInfo>> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());
            }
        });
    }

    //获取用户信息
    public static void userInfo(final User oldUser) {
        // Fetches full user details with oldUser's token and merges them into User.USER. oldUser
        // must not be null, because its token is read before the call.
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        Call<ApiResult<User>> call = apiService.getUserinfo(oldUser.gettoken());
        call.enqueue(new Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                // A missing body or detail is routed into this callback's own onFailure, so it
                // also clears User.USER and the cache file.
                if (null == response.body() || null == response.body().getDetail()) {
                    onFailure(call, new IllegalStateException("user info " + response.code()));
                    return;
                }
                // The server's detail becomes the new User.USER, and then the identity fields from
                // oldUser overwrite it, so login-side values win over anything the server returned
                // for them.
                User.USER = response.body().getDetail();
                User.USER.setUserid(oldUser.getUserid());
                User.USER.setErrcode(oldUser.getErrcode());
                User.USER.setErrmsg(oldUser.getErrmsg());
                User.USER.settoken(oldUser.gettoken());
                User.USER.setNickname(oldUser.getNickname());
                User.USER.setOpenid(oldUser.getOpenid());
                User.USER.setSex(oldUser.getSex());
                User.USER.setProvince(oldUser.getProvince());
                User.USER.setCity(oldUser.getCity());
                User.USER.setCountry(oldUser.getCountry());
                User.USER.setHeadimgurl(oldUser.getHeadimgurl());
                User.USER.setPrivilege(oldUser.getPrivilege());
                User.USER.setUnionid(oldUser.getUnionid());
                User.USER.setInviteCode(oldUser.getInviteCode());
                LogUtils.d(User.USER);
                // Saves the merged user as JSON in the "user" file before posting INFO and then
                // the "user success" STATE, so listeners can rely on the saved copy.
                FileIOUtils.writeFileFromString(new File(PathUtils.getExternalAppCachePath(), "user"), GsonUtils.toJson(User.USER));
                UserEvent.INFO.post(User.USER);
                UserEvent.STATE.post("user success");
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable t) {
                LogUtils.d(call, t);
                // Any failure, including a network error, clears the in-memory user, deletes the
                // cached file and posts "user failure", which logs the user out locally.
                User.USER = null;
                FileUtils.delete(new File(PathUtils.getExternalAppCachePath(), "user"));
                UserEvent.STATE.post("user failure");
            }
        });
    }

    /**
     * Requests a payment order and hands the parsed WxPayBean to onSuccess.
     */
    public static void wxvippay(WXPayRequest request, final OnApiResult onApiResult) {
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        apiService.wxvippay(request).enqueue(new Callback<WxPayResult>() {
            @Override
            public void onResponse(Call<WxPayResult> call, Response<WxPayResult> response) {
                if (null == response || null == response.body()) {
                    return;
                }
                WxPayResult wxPayResult = response.body();
                if (null == wxPayResult.getDetail()) {
                    onApiResult.onFailure("wx pay error");
                    return;
                }
                // The detail is a JSON string with escaped quotes. The regex "\\\\" matches one
                // backslash, so every backslash is removed: {\"a\":\"b\"} becomes {"a":"b"} before
                // parsing.
                WxPayBean wxPayBeans = new Gson().fromJson(wxPayResult.getDetail().replaceAll("\\\\", ""), WxPayBean.class);
                // Gson returns null for empty input, and in that case no callback fires.
                if (null != wxPayBeans) {
                    onApiResult.onSuccess(wxPayBeans);
                }
            }

            @Override
            public void onFailure(Call<WxPayResult> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());
            }
        });
    }

    //获取价格列表
    public static void getprices(PriceRequest oPrice, final OnApiResult onApiResult) {
        // Fetches the price list. onSuccess receives PriceResult.getDetail(), which may itself be
        // null, and a null body triggers no callback.
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        Call<PriceResult> call = apiService.getprices(oPrice);
        call.enqueue(new Callback<PriceResult>() {
            @Override
            public void onResponse(Call<PriceResult> call, Response<PriceResult> response) {
                if (null == response || null == response.body()) {
                    return;
                }
                PriceResult priceResult = response.body();
                if (null != priceResult) {
                    onApiResult.onSuccess(priceResult.getDetail());
                }
            }

            @Override
            public void onFailure(Call<PriceResult> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Unlike most methods here, a null body is reported as "wx data error", so the caller always
     * gets exactly one callback.
     */
    public static void wxlogin(LoginRequest loginRequest, final OnApiResult onApiResult) {
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        Call<UserInfoResult> call = apiService.wxlogin(loginRequest);
        call.enqueue(new Callback<UserInfoResult>() {
            @Override
            public void onResponse(Call<UserInfoResult> call, Response<UserInfoResult> response) {
                boolean bIsRequestSuccess = false;
                if (null != response && null != response.body()) {
                    UserInfoResult apiResult = response.body();
                    if (null != apiResult) {
                        bIsRequestSuccess = true;
                        onApiResult.onSuccess(apiResult.getDetail());
                    }
                }

                if (!bIsRequestSuccess) {
                    onApiResult.onFailure("wx data error");
                }
            }

            @Override
            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());

            }
        });
    }


    public static void upFile(File file, OnApiResult apiResult) {
        // Uploads with an empty uid.
        upFile(file, "", apiResult);
    }

    /**
     * 上传文件
     *
     * @param file
     */
    public static void upFile(File file, String userId, final OnApiResult apiResult) {
        // Five-minute timeouts replace OkHttp's 10-second defaults so that large files have time
        // to upload and the reply time to arrive.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
        Retrofit building = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        String type = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
        // The server receives the file under the multipart field name "file", with its original
        // file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The package name, Android ID and uid are sent alongside the file as extra parts.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("packagename", com.blankj.utilcode.util.AppUtils.getAppPackageName());
        hashMap.put("androidid", CommonUtils.getAndroidID());
        hashMap.put("uid", userId);
        apiService.uploadFileV2(body, hashMap).enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {
                LogUtils.d(call, response, response.code(), response.body());
                // A null body ends quietly. apiResult may be null, so every use of it is checked.
                if (null == response.body()) {
                    return;
                }
                if (apiResult != null) {
                    apiResult.onSuccess(response.body().getDetail());
                }
            }

            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {
                LogUtils.d(call, t);
                if (apiResult != null) {
                    apiResult.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Reports a payment status for the given trade number.
     */
    public static void successPayStatus(String out_trade_no, String status, final OnApiResult onApiResult) {
        Retrofit building = new Retrofit.Builder()
                .baseUrl(LibContants.BASE_URL_CS)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        APIService apiService = building.create(APIService.class);
        apiService.UpdatePayTransStatus(out_trade_no, status).enqueue(new Callback<ApiResult<Object>>() {
            @Override
            public void onResponse(Call<ApiResult<Object>> call, Response<ApiResult<Object>> response) {
                if (null != response && null != response.body()) {
                    ApiResult<Object> feedbackResult = response.body();
                    // This endpoint treats code 200 as success, unlike feedBack, which uses 1.
                    if (response.body().getCode() == 200) {
                        onApiResult.onSuccess(feedbackResult.getMsg());
                    } else {
                        onApiResult.onFailure(feedbackResult.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Object>> call, Throwable t) {
                onApiResult.onFailure(t.getMessage());
            }
        });
    }

    // region report

    /**
     * 隐私政策上报
     */
    public static void reportprivacyopup(String clickName) {
        // Nothing is reported, not even the analytics event, until the "KEY_IS_SHOW_PRIVACYDIALOG"
        // preference is true.
        if (!SPStaticUtils.getBoolean("KEY_IS_SHOW_PRIVACYDIALOG", false)) {
            return;
        }

        if (TextUtils.isEmpty(clickName)) {
            return;
        }

        // clickName has the form "event:seg:seg". Segments with exactly one "=" become key/value
        // pairs, and others are stored as "p<i>". For example, "privacy:btn=agree:x" gives event
        // "privacy" and {btn=agree, p2=x}. "a=b=c" or "k=" do not split into two parts, so they
        // are stored as p<i>.
        String split[] = clickName.split(":");
        HashMap<String, String> map = new HashMap<>();
        for (int i = 1; i < split.length; i++) {
            String item = split[i];
            String split1[] = item.split("=");
            if (split1.length == 2) {
                map.put(split1[0], split1[1]);
            } else {
                map.put(String.format("p%d", i), split[i]);
            }
        }

        // With parameters, the reported action becomes "event=" plus the map as JSON, for example
        // privacy={"btn":"agree","p2":"x"}.
        String reportStr = split[0];
        if (map.isEmpty()) {
            MobclickAgent.onEvent(Utils.getApp(), split[0]);
        } else {
            MobclickAgent.onEvent(Utils.getApp(), split[0], map);
            reportStr += "=" + GsonUtils.toJson(map);
        }

        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(URL_API_REPORT)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            String cid = "test";
            String ver = EncodeUtils.urlEncode(com.blankj.utilcode.util.AppUtils.getAppVersionName());
            String pkg = EncodeUtils.urlEncode(com.blankj.utilcode.util.AppUtils.getAppPackageName());
            String struid = EncodeUtils.urlEncode("test");
            String sit = EncodeUtils.urlEncode("test");
            // The action is URL-encoded once here, before Retrofit builds the request.
            String action = EncodeUtils.urlEncode(reportStr);
            // The reply is ignored in both callbacks, so the report is fire-and-forget.
            apiService.report(cid, ver, pkg, struid, sit, action).enqueue(new Callback<ApiResult<Object>>() {
                @Override
                public void onResponse(Call<ApiResult<Object>> call, Response<ApiResult<Object>> response) {
                    if (null == response.body()) {
                        return;
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<Object>> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the action string whether or not sending succeeded.
        Log.d("report", reportStr);
    }

    /**
     * A raw-typed Callback that only logs the response body or the throwable at warning level.
     */
    public static class DefCallBack implements Callback {

        @Override
        public void onResponse(Call call, Response response) {
            LogUtils.w(response.body(), call);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            LogUtils.w(t, call);
        }
    }

    public static void report(String clickName) {
    }

    public static void report(String... clickName) {
    }

    // endregion

    public interface OnApiResult {
        /**
         * No method in this class calls this, and results come only through onSuccess and
         * onFailure.
         */
        void onResponse(boolean bIsSuccess);

        /**
         * The payload type depends on the method: a String message, an AppSwitchConfigInfo, a
         * Boolean, a WxPayBean or a response detail object.
         */
        void onSuccess(Object object);

        void onFailure(String error);

    }

    /**
     * Supplies the same discarding converter for every response type. Only relevanceReport uses
     * it, so those replies are never parsed.
     */
    private static class Factory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // A new converter is returned on each lookup. It keeps no state, so sharing one would
            // behave the same.
            return new NullStringConverter();
        }

        public class NullStringConverter implements Converter<ResponseBody, String> {

            @Override
            public String convert(ResponseBody value) {
                // Closing the body frees the connection. Returning null means no cast to the
                // declared response type can fail.
                value.close();
                return null;
            }
        }

    }
}
