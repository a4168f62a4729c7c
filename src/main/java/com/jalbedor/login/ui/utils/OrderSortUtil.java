package com.jalbedor.login.ui.utils;

import com.jalbedor.login.ui.bean.VipPrices;

import java.util.Comparator;

/**
 * Packages by ascending PriceNow: element 0 is the cheapest package that reaches the coupon's trigger.
 */
public class OrderSortUtil implements Comparator<VipPrices.Prices> {

    @Override
    public int compare(VipPrices.Prices a, VipPrices.Prices b) {
        // Ascending; with a stable sort, equal prices keep their input order.
        return Double.compare(a.getPriceNow(), b.getPriceNow());
    }
}
