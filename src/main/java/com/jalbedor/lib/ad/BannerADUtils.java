/*
 * Loads one banner-style express ad from a server-ordered list of ad sources and shows it inside a
 * banner layout. init finds the close, VIP and container views, wires their clicks, then reads the
 * stored source order and hands it to loadAdList. loadAdList turns each usable source into a
 * queued Thread and starts the first one; on a CSJ load error nextAd starts the next one. Almost
 * all state is static (activity, container, current ad, task queue), so whichever call ran last
 * decides which views every pending callback touches.
 */
package com.jalbedor.lib.ad;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.reflect.TypeToken;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.jalbedor.lib.R;
import com.jalbedor.lib.bean.NewHttpResultBean;
import com.jalbedor.lib.ui.splash.ADConstant;
import com.jalbedor.lib.ui.splash.AdHttpHolderUtils;
import com.jalbedor.lib.utils.HelpUtils;
import com.jalbedor.login.ui.utils.SharedPUtils;

import java.util.LinkedList;
import java.util.List;

public class BannerADUtils {
    private static final String CSJAD = "csjad";

    /**
     * FIFO queue of pending ad-source attempts. pop removes the head, so each Thread object is
     * started at most once, and loadAdList clears it before refilling.
     */
    private static final LinkedList<Thread> adTasks = new LinkedList<>();

    private Activity mContext;

    /**
     * Holds the most recently loaded CSJ ad, so a new load replaces it.
     */
    private static TTNativeExpressAd mTTAd;

    // Whether the "downloading" state has already been logged
    private static boolean mHasShowDownloadActive = false;

    /**
     * Set by each loadExpressAd call; render and dislike callbacks from an earlier load write into
     * whichever container was set last.
     */
    private static FrameLayout mExpressContainer;
    private static ViewGroup container;

    private static TTAdNative mTTAdNative;

    /**
     * Used by the queued tasks and by nextAd. It is assigned before init checks for null, so a
     * null context here also makes nextAd do nothing.
     */
    private static Activity activity;

    private static Dialog mdialog;

    /**
     * Set just before render so the render callbacks can log elapsed milliseconds.
     */
    private static long startTime = 0;

    /**
     * The banner root chosen by the last init; shown on render success or through the init
     * callback.
     */
    private static RelativeLayout adLayout;
    static RelativeLayout rl_banner_root;

    private static HelpUtils.ADShow mADShow;

    private static BannerADUtils bannerADUtils;

    private static boolean mIsMessAgeaAD = false;

    /**
     * Lazily creates one shared instance; almost all of the class's state is static and shared
     * anyway.
     */
    public static BannerADUtils getInstance() {
        if (bannerADUtils == null) {
            synchronized (BannerADUtils.class) {
                if (bannerADUtils == null) {
                    bannerADUtils = new BannerADUtils();
                }
            }
        }
        return bannerADUtils;
    }

    /**
     * Same as the full init with isVip false.
     */
    public void init(Activity context, String codeId, String gdtCodeId, long ksCodeId, OnBannerClick onClick, RelativeLayout rl_banner_root) {
        init(context, codeId, gdtCodeId, ksCodeId, onClick, false, rl_banner_root);
    }

    /**
     * Uses the home-message ad ids from ADConstant for all three sources, with isVip false.
     */
    public void init(Activity context, OnBannerClick onClick, RelativeLayout rl_banner_root) {
        init(context, ADConstant.CSJ_BANNER_HOME_MESSAGE, ADConstant.GDT_BANNER_HOME_MESSAGE, ADConstant.KS_BANNER_HOME_MESSAGE, onClick, false, rl_banner_root);
    }

    /**
     * Initializes the banner ad inside the given banner layout, or inside the activity's own banner views.
     *
     * @param context activity that shows the banner
     * @param codeId  CSJ banner ad code id
     */
    public void init(Activity context, String codeId, String gdtCodeId, long ksCodeId, OnBannerClick onClick, boolean isVip, RelativeLayout rl_banner) {
        // Stored before the null check, so a null call also clears the activity that nextAd and
        // the tasks rely on.
        activity = context;
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(codeId)) {
            Log.d(CSJAD, "load banner ad: codeId empty");
            // This reads the static root from a previous init, not the layout passed in, because
            // the field is only assigned further down.
            if (BannerADUtils.rl_banner_root != null)
                BannerADUtils.rl_banner_root.setVisibility(View.GONE);
            return;
        }

        // Hides the banner for VIPs and when the stored "is_open_ad" flag is not true.
        if (isVip || !SPStaticUtils.getBoolean("is_open_ad")) {
            Log.d(CSJAD, "load banner ad: isvip");
            if (BannerADUtils.rl_banner_root != null)
                BannerADUtils.rl_banner_root.setVisibility(View.GONE);
            return;
        }


        if (context == null) {
            return;
        }
        ApiUtils.report("ad_type_banner_init");

        mContext = context;

        ImageView ivClose;
        TextView tvGoVip;
        FrameLayout container;

        // findViewById returns null when an id is absent, so the given layout (or the activity,
        // when rl_banner is null) must contain all three views or the listener calls below throw.
        if (rl_banner != null) {
            BannerADUtils.rl_banner_root = rl_banner;
            ivClose = rl_banner.findViewById(R.id.iv_banner_close);
            container = rl_banner.findViewById(R.id.fl_banner_container);
            tvGoVip = rl_banner.findViewById(R.id.tv_banner_go_vip);
        } else {
            BannerADUtils.rl_banner_root = context.findViewById(R.id.rl_banner_root);
            ivClose = context.findViewById(R.id.iv_banner_close);
            container = context.findViewById(R.id.fl_banner_container);
            tvGoVip = context.findViewById(R.id.tv_banner_go_vip);
        }

        adLayout = BannerADUtils.rl_banner_root;

        // A supplied OnBannerClick replaces the default behaviour completely. Without one, close
        // hides the root and reports "banner_close".
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.close();
                } else {
                    // This is the static field read at click time, so it hides whichever root the
                    // latest init stored.
                    if (rl_banner_root != null) {
                        rl_banner_root.setVisibility(View.GONE);
                        ApiUtils.report("banner_close");
                    }
                }
            }
        });

        // Without a callback, opens the VIP flow through HelpUtils and reports "banner_govip".
        tvGoVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.goToVIP();
                } else {
                    HelpUtils.onVipClick(mContext);
                    ApiUtils.report("banner_govip");
                }
            }
        });
        // Nothing is loaded unless a source order was stored under "NewsFeedData". It is parsed as
        // a JSON list of IsOrderData, each carrying an sdktype.
        if (!TextUtils.isEmpty(SPUtils.getInstance().getString("NewsFeedData"))) {
            String jsonStr = SPUtils.getInstance().getString("NewsFeedData");
            Log.d("mrs", "=============jsonStr========" + jsonStr);
            List<NewHttpResultBean.IsOrderData> tasks = GsonUtils.fromJson(jsonStr,
                    new TypeToken<List<NewHttpResultBean.IsOrderData>>() {
                    }.getType());

            // Width 375 and height 0 mean the CSJ task gets w=375, h=0, and GDT gets width 280
            // with height 0 on both of its branches.
            loadAdList(tasks, container, new HelpUtils.ADShow() {
                @Override
                public void onADShow() {
                    if (adLayout != null)
                        adLayout.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);

                }
            }, codeId, gdtCodeId, ksCodeId, 375, 0);
        }


    }


    /**
     * Builds the ad task queue in the order delivered by the server and starts the first task.
     *
     * @param isoreders ad source order
     */
    public static void loadAdList(List<NewHttpResultBean.IsOrderData> isoreders, final FrameLayout container, HelpUtils.ADShow adShow, String csj_ad_id, String gdt_ad_id, long ks_ad_id, int width, int height) {
        Log.d("mrs", "=============taskjsonStr22========");
        // Clearing first discards tasks left over from an earlier call, so only the newest order
        // is ever retried.
        adTasks.clear();
        if (isoreders != null && isoreders.size() > 0) {
            for (int i = 0; i < isoreders.size(); i++) {
                // A positive ad_type_test forces every entry to the same type, overriding the
                // server's order.
                if (ADConstant.ad_type_test > 0) {
                    isoreders.get(i).setSdktype(ADConstant.ad_type_test);
                }

                // Order example: sdktypes [3, 2] queue [CSJ, GDT]. CSJ starts first, and only a
                // CSJ load error advances to GDT. Unknown types and sources with an empty id are
                // skipped.
                Log.d("mrs", "=============下发的信息流顺序是============" + isoreders.get(i).getSdktype());
                switch (isoreders.get(i).getSdktype()) {
                    case 1:
                        // Placeholder task that loads nothing
                        adTasks.add(new Thread() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case 2:
                        // GDT
                        if (!TextUtils.isEmpty(gdt_ad_id)) {
                            // Runs on the newly started thread, not the UI thread. Any switching
                            // to the UI thread is left to HelpUtils.initGDTById.
                            adTasks.add(new Thread() {
                                @Override
                                public void run() {
                                    Messagereport(2, 5, 0);
                                    // 0/0 means the caller gave no size: use 320 by WRAP_CONTENT.
                                    // Otherwise width is fixed at 280, and GDT_CLOSE_ID gets
                                    // height 0 instead of the given height.
                                    if (width == 0 && height == 0) {
                                        HelpUtils.initGDTById(activity, container, gdt_ad_id, null, 320, FrameLayout.LayoutParams.WRAP_CONTENT, adShow);
                                    } else {
                                        if (gdt_ad_id.equals(ADConstant.GDT_CLOSE_ID)) {
                                            HelpUtils.initGDTById(activity, container, gdt_ad_id, null, 280, 0, adShow);
                                        } else {
                                            HelpUtils.initGDTById(activity, container, gdt_ad_id, null, 280, height, adShow);
                                        }
                                    }
                                    Log.d("mrs", "=============taskjsonStr33========");
                                }
                            });
                        }
                        break;
                    case 3:
                        // CSJ express ad
                        if (!TextUtils.isEmpty(csj_ad_id)) {
                            adTasks.add(new Thread() {
                                @Override
                                public void run() {
                                    Messagereport(3, 5, 0);
                                    // With no size given, the CSJ slot falls back to 220 by 200.
                                    if (width == 0 && height == 0) {
                                        loadExpressAd(activity, csj_ad_id, container, 220, 200, "", adShow);
                                    } else {
                                        loadExpressAd(activity, csj_ad_id, container, width, height, "", adShow);
                                    }
                                    Log.d("mrs", "=============taskjsonStr44========");
                                }
                            });
                        }
                        break;
                    case 6:
                        // KS: only reports, loads nothing
                        if (ks_ad_id != 0) {
                            adTasks.add(new Thread() {
                                @Override
                                public void run() {
                                    Messagereport(6, 5, 0);
                                    Log.d("mrs", "=============taskjsonStr55========");
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
            // Only the head is started here; later tasks start only through nextAd.
            if (!adTasks.isEmpty()) {
                adTasks.pop().start();
            }
        }
    }

    /**
     * Advances the queue after a failed source. It stops when there is no activity or the user is
     * now VIP, and does nothing once the queue is empty.
     */
    private static void nextAd() {
        if (activity == null) {
            return;
        }
        if (SharedPUtils.getIsVip(activity)) {
            return;
        }
        if (adTasks.size() != 0) {
            adTasks.pop().start();
        }
    }

    /**
     * These overloads record the message flag (false unless passed) and delegate with an empty
     * where.
     */
    public static void loadExpressAd(final Activity context, final String codeId, final FrameLayout expressContainer, final int width, final int height) {
        mIsMessAgeaAD = false;
        loadExpressAd(context, codeId, expressContainer, width, height, "", null);
    }

    public static void loadExpressAd(final Activity context, final String codeId, final FrameLayout expressContainer, final int width, final int height, boolean isMessAgeaAD) {
        mIsMessAgeaAD = isMessAgeaAD;
        loadExpressAd(context, codeId, expressContainer, width, height, "", null);
    }

    public static void loadExpressAd(final Activity context, final String codeId, final FrameLayout expressContainer, final int width, final int height, HelpUtils.ADShow adShow) {
        mIsMessAgeaAD = false;
        loadExpressAd(context, codeId, expressContainer, width, height, "", adShow);
    }

    /**
     * Loads a CSJ native express ad into the given container.
     *
     * @param context activity used to create the ad
     * @param codeId  CSJ ad code id
     * @param width   ad width, 250 when not positive
     * @param height  ad height, 0 when not positive
     */
    public static void loadExpressAd(final Activity context, final String codeId, final FrameLayout expressContainer, final int width, final int height, String where, final HelpUtils.ADShow adShow) {
        if (context == null) {
            return;
        }
        // Queued tasks call this from worker threads, so all view and SDK work is posted to the UI
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(codeId)) {
                    return;
                }
                if (context == null) {
                    return;
                }
                mExpressContainer = expressContainer;
                // The container is emptied before the ad-switch and VIP checks, so a disabled or
                // VIP load still clears an old ad.
                mExpressContainer.removeAllViews();

                if (!SPStaticUtils.getBoolean("is_open_ad")) {
                    return;
                }

                if (SharedPUtils.getIsVip(context)) {
                    return;
                }


                // Sizes that are not positive fall back: width -5 gives 250, width 375 stays 375;
                // height 0 stays 0, height 200 stays 200.
                float w = 250;
                if (width > 0) {
                    w = width;
                }

                float h = 0;
                if (height > 0) {
                    h = height;
                }

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(w, h)
                        .build();

                // A new TTAdNative is created for each load and kept in the static field.
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
                mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d(CSJAD, "load error : " + code + ", " + message);
                        // Clears the container, reports, then falls through to the next queued
                        // source. This is the only place the queue advances.
                        mExpressContainer.removeAllViews();
                        Messagereport(3, 5, 2);
                        nextAd();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty result only reports and does not call nextAd, so the remaining
                        // sources are not tried.
                        if (ads == null || ads.size() == 0) {
                            Messagereport(3, 5, 4);
                            return;
                        }
                        Messagereport(3, 5, 1);
                        Log.d(CSJAD, "load onNativeExpressAdLoad : ");
                        // The slot asks for one ad, so only the first is used. Listeners are bound
                        // before render so the render callbacks are not missed.
                        mTTAd = ads.get(0);
                        bindAdListener(context, mTTAd, adShow);
                        startTime = System.currentTimeMillis();
                        mTTAd.render();
                    }
                });
            }
        });
    }

    /**
     * Attaches the show, click, render, dislike and (for download ads) download callbacks.
     * onRenderSuccess is what actually puts the ad view on screen.
     */
    private static void bindAdListener(Activity context, TTNativeExpressAd ad, HelpUtils.ADShow adShow) {


        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(CSJAD, "onAdClicked");
                // Click and show events are reported under the CSJ type 3, matching the load
                // reports.
                Messagereport(3, 5, 9);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(CSJAD, "onAdShow");
                Messagereport(3, 5, 5);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(CSJAD,
                        "render fail:" + (System.currentTimeMillis() - startTime) + "   " + msg + " code:" + code);
                // A render failure only logs and reports; the queue does not advance and the
                // container stays empty.
                Messagereport(3, 5, 6);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(CSJAD, "render suc:" + (System.currentTimeMillis() - startTime));
                try {
                    // addView throws IllegalStateException if the view already has a parent. The
                    // catch lets adShow and the layout visibility below still run.
                    mExpressContainer.removeAllViews();

                    mExpressContainer.addView(view);

                    mExpressContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adShow != null)
                    adShow.onADShow();
                if (adLayout != null)
                    adLayout.setVisibility(View.VISIBLE);
            }
        });
        ad.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Removes only the ad view; the banner root keeps its visibility, so the close and
                // VIP views stay showing.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
        // 4 = download interaction type
        if (ad.getInteractionType() != 4) {
            return;
        }
        // The download callbacks only log progress; they change no views.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d(CSJAD, "\u70b9\u51fb\u5f00\u59cb\u4e0b\u8f7d");

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Logs on the first progress callback only, because the flag stays true
                // afterwards.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.d(CSJAD, "\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u6682\u505c");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(CSJAD, "\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u7ee7\u7eed");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(CSJAD, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(CSJAD, "\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u56fe\u7247\u6253\u5f00");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(CSJAD, "\u70b9\u51fb\u5b89\u88c5");
            }
        });
    }


    /**
     * Ad event report hook: hands the event on to the tracking report.
     */
    private static void Messagereport(int adType, int seqid, int clickType) {
        // Every report passes straight through with the same three numbers.
        AdHttpHolderUtils.report(adType, seqid, clickType);
    }

    /**
     * Supplied to init to replace the default close and VIP click handling.
     */
    public interface OnBannerClick {
        void close();

        void goToVIP();
    }

    public interface ADShow {
        void onADShow();
    }
}
