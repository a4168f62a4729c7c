package com.jalbedor.login.ui.utils;

import com.jalbedor.login.ui.bean.UserDtCouponBean;

import java.util.Comparator;

/**
 * Coupons by ascending TrigerMoney (then descending Money): element 0 is the coupon with the
 * lowest trigger, the one for which a package priced above the trigger is most likely found.
 */
public class OrderSortByUserDtMoneyUtil implements Comparator<UserDtCouponBean.DtCoupon> {

    @Override
    public int compare(UserDtCouponBean.DtCoupon a, UserDtCouponBean.DtCoupon b) {
        // Triggers 30 and 10 put the 10 first. With equal triggers, moneys 5 and 8 put the 8
        // first.
        int byTrigger = Double.compare(a.getTicketInfos().getTrigerMoney(), b.getTicketInfos().getTrigerMoney());
        return byTrigger != 0 ? byTrigger : Double.compare(b.getMoney(), a.getMoney());
    }
}
