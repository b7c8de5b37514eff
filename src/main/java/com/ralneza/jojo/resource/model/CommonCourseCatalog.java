/*
 * Extends CourseCatalog with pricing: a regular price, a limited-time price switched on by
 * limitFlag, a cap pointMax and a purchase flag. Both flags are compared with the inherited YES,
 * and isBuy replaces the base version, which always returns false. getRealPoint picks the active
 * price and turns it into whole hundredths capped by pointMax.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

public class CommonCourseCatalog extends CourseCatalog {
    private static final long serialVersionUID = 1L;
    @Expose
    private float price;
    @Expose
    private float limitPrice;
    @Expose
    private int limitFlag;
    @Expose
    private int pointMax;

    @Expose
    private int buyFlag;


    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(float limitPrice) {
        this.limitPrice = limitPrice;
    }

    public int getLimitFlag() {
        return limitFlag;
    }

    public void setLimitFlag(int limitFlag) {
        this.limitFlag = limitFlag;
    }

    public int getPointMax() {
        return pointMax;
    }

    public void setPointMax(int pointMax) {
        this.pointMax = pointMax;
    }

    public int getBuyFlag() {
        return buyFlag;
    }

    public void setBuyFlag(int buyFlag) {
        this.buyFlag = buyFlag;
    }

    public boolean isLimitPrice() {
        return limitFlag == YES;
    }

    @Override
    public boolean isBuy() {
        return buyFlag == YES;
    }


    /**
     * 优惠价换算point，单位是分
     */
    public int getRealPoint() {
        float currentPrice = 0f;
        if (isLimitPrice())
            currentPrice = limitPrice;
        else
            currentPrice = price;
        // The price times 100 is truncated to an int and then capped. For example, limitFlag 1,
        // limitPrice 4.5 and pointMax 500 give 450; limitFlag 0, price 12.5 and pointMax 500 give
        // 1250, which is capped to 500.
        return (int) (currentPrice * 100) < pointMax ? (int) (currentPrice * 100) : pointMax;
    }

}
