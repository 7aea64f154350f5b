/*
 * Describes one payment: subject, fee, bill number, extras, the channel to use and, for Mallbook,
 * the mall channel and mall orders. PaymentManager reads these getters to route the payment.
 * MallOrder.toJson turns a mall order into JSON together with its item fees. The channel stays
 * AUTOMATIC until it is set.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.MLIapTransaction;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRequest {
    private String subject;
    /**
     * Fee as an int; PaymentManager rejects negative values and accepts zero.
     */
    private int totalFee;
    private String billNum;
    private Map<String, String> extras;
    private PayType paySource = PayType.AUTOMATIC;
    private MallPayChannel mallChannel;
    private ArrayList<MallOrder> mallOrders;

    public PayType getPaySource() {
        return paySource;
    }

    public void setPaySource(PayType paySource) {
        this.paySource = paySource;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public MallPayChannel getMallChannel() {
        return mallChannel;
    }

    public void setMallChannel(MallPayChannel mallChannel) {
        this.mallChannel = mallChannel;
    }

    public ArrayList<MallOrder> getMallOrders() {
        return mallOrders;
    }

    /**
     * Replaces any earlier mall orders: the list is cleared, so after each call it holds exactly
     * one order with one item built from the given fees and bill number.
     */
    public void addMallOrder(final String mallId, final long payFee, final long balanceFee,
                             final String billNum) {
        if (mallOrders == null) {
            mallOrders = new ArrayList<>();
        } else {
            mallOrders.clear();
        }
        MallOrder order = new MallOrder();
        order.setMallId(mallId);
        ArrayList<OrderItem> items = new ArrayList<>();
        OrderItem item = new OrderItem();
        item.setPayFee(payFee);
        item.setBalanceFee(balanceFee);
        item.setBillNum(billNum);
        items.add(item);
        order.setItems(items);
        mallOrders.add(order);
    }

    /**
     * Channel choice; the four platform channels take their labels from
     * MLIapTransaction.PaySource, AUTOMATIC has an empty label and MALLBOOK the label mallbook.
     */
    public enum PayType {
        ALIPAY_APP(MLIapTransaction.PaySource.ALIPAY_APP.get()),
        WECHAT_APP(MLIapTransaction.PaySource.WECHAT_APP.get()),
        UNION_APP(MLIapTransaction.PaySource.UNIPAY_APP.get()),
        PAYPAL(MLIapTransaction.PaySource.PAYPAL.get()),
        AUTOMATIC(""),
        MALLBOOK("mallbook");

        private String label;

        PayType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * Channel that carries a Mallbook payment; PaymentManager acts only on these two values, and
     * each is paired with a short channel code.
     */
    public enum MallPayChannel {

        ALIPAY_APP("ali_app"),
        WECHAT_APP("wx_app");

        private String code;

        MallPayChannel(String code) {
            this.code = code;
        }
    }

    /**
     * Inner and not static, so each instance needs an enclosing PayRequest, which addMallOrder
     * supplies.
     */
    public class MallOrder {
        private String mallId;
        private ArrayList<OrderItem> items;

        public void setMallId(String mallId) {
            this.mallId = mallId;
        }

        public void setItems(ArrayList<OrderItem> items) {
            this.items = items;
        }

        /**
         * Builds an object with mallId and an orders array holding payFee, billNum and balanceFee
         * for each item. Any exception makes it return null, including the one thrown for a null
         * item list when setItems was never called.
         */
        public JSONObject toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mallId", mallId);
                JSONArray jsonArray = new JSONArray();
                for (final OrderItem item : items) {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("payFee", item.getPayFee());
                    itemJson.put("billNum", item.getBillNum());
                    itemJson.put("balanceFee", item.getBalanceFee());
                    jsonArray.put(itemJson);
                }

                jsonObject.put("mallId", mallId);
                jsonObject.put("orders", jsonArray);
                return jsonObject;
            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * One fee entry of a mall order; both fees are longs, unlike the int total fee of the request.
     */
    public class OrderItem {
        private long payFee;
        private long balanceFee;
        private String billNum;

        public long getPayFee() {
            return payFee;
        }

        public void setPayFee(long payFee) {
            this.payFee = payFee;
        }

        public long getBalanceFee() {
            return balanceFee;
        }

        public void setBalanceFee(long balanceFee) {
            this.balanceFee = balanceFee;
        }

        public String getBillNum() {
            return billNum;
        }

        public void setBillNum(String billNum) {
            this.billNum = billNum;
        }
    }


}
