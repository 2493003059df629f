/*
 * Holds the fee rules and checks an entered transaction amount against them. The rules are a list
 * of maps that are read from "fee" XML, or written back to it, through PayXmlHelper. initFee or
 * setFeeList must run first for the configured limits to apply. With no list, or no entry whose
 * txn_fee_type is "1", checkAmount falls back to a fixed floor. A null argument to either setter
 * leaves the current list in place.
 */
package com.jalrinor.pay;

import java.util.ArrayList;
import java.util.Map;

public final class FeeChecker
{
    private ArrayList feeList;
    
    public FeeChecker() {
        this.feeList = null;
    }
    
    public final String getFee() {
        return PayXmlHelper.buildXmlList(this.feeList, "fee");
    }
    
    public final void initFee(String xml) {
        if (xml != null) {
            this.feeList = PayXmlHelper.getXML_ArrayMap(xml, "fee");
        }
    }
    
    public final void setFeeList(final ArrayList feeList) {
        if (feeList != null) {
            this.feeList = feeList;
        }
    }
    
    // Returns an error message for an amount outside the allowed range, or null when it is acceptable.
    public final String checkAmount(final String amountText) {
        if (amountText == null || amountText.compareToIgnoreCase("") == 0) {
            return "输入交易金额错误";
        }
        Map fee = null;
        if (this.feeList != null) {
            for (int i = 0; i < this.feeList.size(); ++i) {
                final Map map = (Map)this.feeList.get(i);
                final String feeType = (String)map.get("txn_fee_type");
                if (feeType != null && feeType.equals("1")) {
                    fee = map;
                    break;
                }
            }
        }
        PosConfig.getInstance();
        // The first character of the text is dropped before PosConfig.toCents converts the rest
        // into the whole-cent count that the limits below are compared with.
        final int amount = Integer.parseInt(PosConfig.toCents(amountText.substring(1)));
        if (fee == null) {
            // Without a fee entry there is no upper limit, and anything under 1000 cents gets the
            // generic amount error.
            if (amount < 1000) {
                return "输入交易金额错误";
            }
        }
        else {
            final String minText = (String)fee.get("min_txn_amt");
            final String maxText = (String)fee.get("max_txn_amt");
            final int minAmount = Integer.parseInt(minText);
            final int maxAmount = Integer.parseInt(maxText);
            if (amount < minAmount) {
                // Limits are stored in cents and shown with two decimals. For example, min_txn_amt
                // "500" gives a message ending in 5.00元.
                return "输入交易金额不能低于" + String.format("%.2f", minAmount / 100.0) + "元";
            }
            if (amount > maxAmount) {
                return "输入交易金额不能大于" + String.format("%.2f", maxAmount / 100.0) + "元";
            }
        }
        return null;
    }
}
