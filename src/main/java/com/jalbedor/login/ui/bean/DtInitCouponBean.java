package com.jalbedor.login.ui.bean;

/**
 * The new-user ticket offered to a user who never had it (also the answer of an exchanged ticket).
 */
public class DtInitCouponBean {
    private int Code;
    /**
     * Its type subclasses the package ticket, so it can go wherever a DtCouponBean.DtCoupon is
     * expected.
     */
    private DtCoupon Detail;

    public int getCode() {
        return Code;
    }

    public DtCoupon getDetail() {
        return Detail;
    }

    /** Same fields as a package ticket. */
    public static class DtCoupon extends DtCouponBean.DtCoupon {
    }
}
