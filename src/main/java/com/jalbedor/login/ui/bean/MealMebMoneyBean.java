package com.jalbedor.login.ui.bean;

/**
 * Only a type argument of MemberVipActivity's (unused) goods list; nothing reads it.
 */
public class MealMebMoneyBean {
}
