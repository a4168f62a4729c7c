package com.jalbedor.login.ui.utils;

import com.jalbedor.login.ui.bean.UserDtCouponBean;

import java.util.Comparator;

/**
 * Coupons by descending Money: element 0 is the biggest discount among the usable coupons.
 */
public class OrderSortByUserDtUtil implements Comparator<UserDtCouponBean.DtCoupon> {

    @Override
    public int compare(UserDtCouponBean.DtCoupon a, UserDtCouponBean.DtCoupon b) {
        // Comparing b to a gives descending order; with a stable sort, ties keep their input
        // order.
        return Double.compare(b.getMoney(), a.getMoney());
    }
}
