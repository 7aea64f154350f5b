package com.ixdelin.mobile.module.common.models;

/**
 * Body of the three cashier order posts; Gson writes it as the JSON request. Prices in cents;
 * balanceFee or integralFee is the part paid by balance or points.
 */
public class CashierCreateRequest {

    private String cashierId;
    private String mallId;
    private String memberId;
    private String title;
    private long totalPrice;
    private long payPrice;
    private Long noDiscountAmount;
    private Long balanceFee;
    private Long integralFee;

    public void setCashierId(String cashierId) {
        this.cashierId = cashierId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public void setNoDiscountAmount(long noDiscountAmount) {
        this.noDiscountAmount = noDiscountAmount;
    }

    public void setBalanceFee(long balanceFee) {
        this.balanceFee = balanceFee;
    }

    public void setIntegralFee(long integralFee) {
        this.integralFee = integralFee;
    }
}
