/*
 * Declares the remote calls the app makes. Each takes a Map of request fields and, apart from
 * init, returns a Map response. Callers in this code pass RspCod to PosConfig.isSuccess, show
 * RspMsg on failure, and treat a null or empty map as a network error. A few calls take an extra
 * flag or a record type alongside the request map.
 */
package com.jalrinor.pay;

import java.util.Map;

public interface PayService
{

    public abstract Map queryInfo(Map map);

    public abstract Map queryRecords(Map map, int recordType);

    public abstract Map submitMerchantInfo(Map map, boolean flag);

    public abstract void init(Object appContext);

    public abstract Map requestSmsCode_FixNo(Map map);

    /**
     * ValidateTask passes its activity's resetMode as the flag.
     */
    public abstract Map validateCard(Map map, boolean flag);

    public abstract Map queryCardStatus(Map map);

    public abstract Map queryBalance(Map map);

    public abstract Map verifyChangePhoneCode(Map map);

    public abstract Map queryMerchantInfo(Map map);

    public abstract Map modifyPwd_P(Map map);

    /**
     * ResetPwdTask reads cust_id from a successful response.
     */
    public abstract Map resetPassword(Map map);

    public abstract Map uploadIdPhoto(Map map);

    public abstract Map getChangePhoneCode(Map map);

    public abstract Map requestSmsCode(Map map);

    public abstract Map consume(Map map);

    public abstract Map queryOrder(Map map);

    public abstract Map queryDetail(Map map);

    /**
     * CardSearchTask expects RspCod, record_allnum and a record list in the response.
     */
    public abstract Map queryCardRecords(Map map);

    public abstract Map creditWithdraw(Map map);

    public abstract Map verifyKsn(Map map);

    /**
     * SignUploadTask sends the receipt request through this call.
     */
    public abstract Map uploadReceipt(Map map);

    public abstract Map queryPayStatus(Map map);

    public abstract Map login(Map map);

    public abstract Map loginInFindMode(Map map);

    public abstract Map queryPactInfo(Map map);

    public abstract Map register(Map map);

    public abstract Map getMerchantInfo(Map map);

    public abstract Map changeFeeType(Map map);
}
