package com.jalbedor.baselibrary.api;

import com.jalbedor.baselibrary.bean.ApiDataResult;
import com.jalbedor.baselibrary.bean.ApiResult;
import com.jalbedor.baselibrary.bean.AppSwitchConfigInfo;
import com.jalbedor.baselibrary.bean.AppSwitchMusicInfo;
import com.jalbedor.baselibrary.bean.LoginRequest;
import com.jalbedor.baselibrary.bean.PriceRequest;
import com.jalbedor.baselibrary.bean.PriceResult;
import com.jalbedor.baselibrary.bean.PrivateReportResult;
import com.jalbedor.baselibrary.bean.User;
import com.jalbedor.baselibrary.bean.UserInfoResult;
import com.jalbedor.baselibrary.bean.WXPayRequest;
import com.jalbedor.baselibrary.bean.WebRequest;
import com.jalbedor.baselibrary.bean.WxPayResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The backend calls of ApiUtils. Paths are relative to the base URL each call is built with
 * (LibContants.BASE_URL_CS unless noted).
 */
public interface APIService {

    /** On LibContants.BASE_URL_S; q is the Base64 id map "aid=..&uid=..". */
    @GET("idmap")
    Call<PrivateReportResult<Object>> relevanceReport(@Query("q") String q);

    /** On LibContants.BASE_URL_FEEDBACK; a JSON FeedBackRequest. */
    @POST("api/Feedback")
    Call<ApiResult<Object>> feedBack(@Body RequestBody body);

    /** On ApiUtils.URL_API_REPORT; the values come URL-encoded already. */
    @GET("event")
    Call<ApiResult<Object>> report(@Query(value = "cid", encoded = true) String cid,
                                   @Query(value = "ver", encoded = true) String ver,
                                   @Query(value = "pkg", encoded = true) String pkg,
                                   @Query(value = "struid", encoded = true) String struid,
                                   @Query(value = "sit", encoded = true) String sit,
                                   @Query(value = "action", encoded = true) String action);

    /**
     * Asks for one switch of the package, named by the request's switchType. The answer sits in
     * Data, which is null when the backend has none.
     */
    @POST("api/App/GetSwitchConfig")
    Call<ApiDataResult<AppSwitchConfigInfo>> getOpenADRequest(@Body WebRequest request);

    /**
     * This takes the same request shape as getOpenADRequest, but the answer says only whether
     * music is open.
     */
    @POST("api/App/GetMusicSwitch")
    Call<ApiDataResult<AppSwitchMusicInfo>> getAppSwtichMusic(@Body WebRequest request);

    /**
     * The token goes in the query string, as the backend token a User carries through gettoken.
     */
    @GET("api/User/GetUserInfo")
    Call<ApiResult<User>> getUserinfo(@Query("token") String token);

    /**
     * The answer's Detail is JSON text, not an object, so it must be parsed into WxPayBean before
     * paying.
     */
    @POST("api/Pay/WxVipPay")
    Call<WxPayResult> wxvippay(@Body WXPayRequest request);

    /**
     * The prices come back as a list in Detail, and this answer has no code to check.
     */
    @POST("api/Vip/GetPrices")
    Call<PriceResult> getprices(@Body PriceRequest request);

    /**
     * Code in the request is the auth code WeChat gave. The signed-in user comes back in Detail.
     */
    @POST("api/User/WxLogin")
    Call<UserInfoResult> wxlogin(@Body LoginRequest request);

    /** The file as part "file"; packagename, androidid and uid in the query. */
    @Multipart
    @POST("api/File/Upload")
    Call<ApiResult<String>> uploadFileV2(@Part MultipartBody.Part file, @QueryMap Map<String, String> params);

    /** The client's own view of an order's status; it never makes an order paid. */
    @FormUrlEncoded
    @POST("api/Pay/UpdatePayTransStatus")
    Call<ApiResult<Object>> UpdatePayTransStatus(@Field("out_trade_no") String out_trade_no, @Field("status") String status);
}
