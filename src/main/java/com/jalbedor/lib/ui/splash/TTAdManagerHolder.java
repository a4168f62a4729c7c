/*
 * Sets up the ad SDK behind TTAdSdk and stores the user's personalized-ad consent for three ad
 * networks. init does nothing when AdManager.isAdFree is set; otherwise it keeps the context and
 * starts the SDK once through doInit. buildConfig assembles a fresh configuration on every call,
 * reading the stored CSJ consent value and using the kept context for the channel lookup.
 * onPersonalData writes new consent values and pushes a rebuilt configuration to the running SDK,
 * so later buildConfig calls see the same choice. All state is static and shared by every caller.
 */
package com.jalbedor.lib.ui.splash;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.jalbedor.lib.ad.AdManager;
import com.umeng.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTAdManagerHolder {

  /**
   * Filled lazily by get() and reused afterwards; doInit makes sure it is filled before the SDK is
   * initialized.
   */
  private static TTAdManager sAdManager;

  /**
   * Set only by init; buildConfig reads it for the channel lookup, so the lookup sees a context
   * only after init has run.
   */
  private static Context mContext;

  // 是否同意广告隐私的存储字段 1 同意 0 不同意
  public static String PERSONAL_AD_TYPE_CSJ = "PERSONAL_AD_TYPE_CSJ";
  /**
   * As written by onPersonalData, this key holds an int with inverted meaning: 0 on consent and 1
   * on refusal, the value later passed to GlobalSetting.setPersonalizedState.
   */
  public static String PERSONAL_AD_TYPE_GDT = "PERSONAL_AD_TYPE_GDT";
  /**
   * As written by onPersonalData, this key holds a boolean that is true on consent.
   */
  public static String PERSONAL_AD_TYPE_KS = "PERSONAL_AD_TYPE_KS";

  /**
   * Returns the SDK's manager, fetching it from TTAdSdk on first use and caching it in sAdManager.
   */
  public static TTAdManager get() {
    if(sAdManager == null){
      sAdManager = TTAdSdk.getAdManager();
    }
    return sAdManager;
  }

  //Application 中进行初始化
  public static void init(final Context context){
    if (AdManager.isAdFree){
      return;
    }
    mContext = context;
    doInit(context);
  }

  private static void doInit(Context context){
    if(sAdManager == null){
      get();
    }
    // Runs only when an app id is configured and the SDK is not yet ready, so repeated init calls
    // do not re-initialize a ready SDK.
    if(!TextUtils.isEmpty(ADConstant.CSJ_APPID) && !TTAdSdk.isSdkReady()){
      TTAdSdk.init(context,buildConfig());
      // The callback only logs the outcome; nothing here retries a failed start.
      TTAdSdk.start(new TTAdSdk.Callback() {
        @Override
        public void success() {
          LogUtils.i("csjlog-init-success: "+ TTAdSdk.isSdkReady());
        }

        @Override
        public void fail(int code, String msg) {
          LogUtils.i("csjlog-init-fail:  code = "+code+ " msg = "+msg);
        }
      });
    }
  }

  public static TTAdConfig buildConfig(){
    // Denies the SDK location, phone state, Wi-Fi state, external writes and Android ID, and
    // supplies no IMEI, OAID or MAC address.
    TTCustomController customController = new TTCustomController() {
      @Override
      public boolean isCanUseLocation() {
        return false;
      }

      @Override
      public boolean isCanUsePhoneState() {
        return false;
      }

      @Override
      public boolean isCanUseWifiState() {
        return false;
      }

      @Override
      public boolean isCanUseWriteExternal() {
        return false;
      }

      @Override
      public boolean isCanUseAndroidId() {
        return false;
      }

      @Override
      public String getDevImei() {
        return null;
      }

      @Override
      public String getDevOaid() {
        return null;
      }

      @Override
      public String getMacAddress(){
        return null;
      }

      @Override
      public boolean alist() {
        return false;
      }

      /**
       * 通过这个接口，返回mediation隐私保护策略配置
       */
      @Override
      public IMediationPrivacyConfig getMediationPrivacyConfig() {
        return new MediationPrivacyConfig() {
          @Override
          public boolean isCanUseOaid() {
            return false;
          }
        };
      }

      @Override
      public Map<String, Object> userPrivacyConfig() {
        Map<String, Object> mUserPrivacyConfigMap = new HashMap<>();
        mUserPrivacyConfigMap.put("mcod", "0");
        return mUserPrivacyConfigMap;
      }
    };

    String param = ADConstant.CSJ_CONFIG_JSON_STR;
    JSONObject jsonObject = null;
    // If the configured string is empty or fails to parse, jsonObject stays null, and that null is
    // what setCustomLocalConfig receives.
    if(!param.isEmpty()){
      try {
        jsonObject = new JSONObject(param);
      } catch (JSONException e) {
      }
    }
    MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
    // 按渠道设置用户分群信息
    userInfo.setChannel(AnalyticsConfig.getChannel(mContext));

    // The data entry wraps the consent string that onPersonalData saved, so a rebuilt config
    // always carries the latest stored choice.
    TTAdConfig.Builder builder = new TTAdConfig.Builder()
            .appId(ADConstant.CSJ_APPID)  //穿山甲AppID
            .appName(AppUtils.getAppName())   //应用名
            .useMediation(ADConstant.CSJ_USE_GROMORE)  //是否接入GroMore聚合
            .customController(customController) // 配置个性化Controller,可自定义用户信息范围
            .directDownloadNetworkType(4, 3)  // 配置免二跳的网络类型
            .titleBarTheme(1)   //设置详情页的主题
            .allowShowNotify(true)  //是否允许sdk展示通知栏提示
            .debug(false)
            .supportMultiProcess(true)  //是否支持多进程
            .data(getData(SPStaticUtils.getString(PERSONAL_AD_TYPE_CSJ))) // 个性化 ***（1:个性化，0: 非个性化）***
            .setMediationConfig(new MediationConfig.Builder()
                    .setMediationConfigUserInfoForSegment(userInfo)
                    .setCustomLocalConfig(jsonObject)
                    .build());
    return builder.build();
  }

  /**
   * 穿山甲 GDT个性化广告 隐私数据处理（开屏页是否允许，不允许禁用个性化广告）
   * 菜单中也可调用此方法更改隐私数据
   * @param isOn 是否同意隐私数据
   */
  public static void onPersonalData(boolean isOn){
    try {

      // Ads
      // 穿山甲 （1:个性化，0: 非个性化）
      SPStaticUtils.put(PERSONAL_AD_TYPE_CSJ,isOn ? "1":"0");
      // The CSJ value is stored first because buildConfig reads it back; swapping these two lines
      // would push the previous consent to the SDK.
      TTAdSdk.updateAdConfig(buildConfig());

      //腾讯 参数0标识个性化广告，1标识非个性化广告
      SPStaticUtils.put(PERSONAL_AD_TYPE_GDT,isOn ? 0 : 1);
      // Reads back the int just stored, so this passes 0 when isOn is true and 1 when it is false.
      GlobalSetting.setPersonalizedState(SPStaticUtils.getInt(PERSONAL_AD_TYPE_GDT,0));

      //快手 是否允许个性化广告
      SPStaticUtils.put(PERSONAL_AD_TYPE_KS,isOn);

    } catch (NumberFormatException e) {
      // On NumberFormatException all three keys are reset: an empty CSJ string, GDT 0 and KS
      // false.
      e.printStackTrace();

      // Ads
      SPStaticUtils.put(PERSONAL_AD_TYPE_CSJ,"");
      SPStaticUtils.put(PERSONAL_AD_TYPE_GDT,0);
      SPStaticUtils.put(PERSONAL_AD_TYPE_KS,false);
    }
  }

  // 获得 data 数据
  private static String getData(String val){
    // For val "1" this returns [{"name":"personal_ads_type","value":"1"}]; if an exception is
    // thrown it returns an empty string.
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("name","personal_ads_type");
      jsonObject.put("value",val);
      JSONArray jsonArray = new JSONArray();
      jsonArray.put(jsonObject);
      return jsonArray.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

}
