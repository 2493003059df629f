package com.jalrinor.pay;

import java.util.Map;

/**
 * Each call takes a request parameter map and returns a reply map. Callers here treat a null or
 * empty reply as a network failure, then read RspCod and RspMsg.
 */
public interface PayService
{

    public abstract Map request(Map map);

    public abstract Map requestWithCode(Map map, int i);

    public abstract Map requestWithFlag(Map map, boolean flag);

    public abstract void attach(Object obj);

    public abstract Map submit(Map map);

    /**
     * ValidateTask passes ValidateActivity.resetMode as flag.
     */
    public abstract Map validateCard(Map map, boolean flag);

    public abstract Map query(Map map);

    public abstract Map fetch(Map map);

    public abstract Map send(Map map);

    public abstract Map queryMerchantInfo(Map map);

    public abstract Map post(Map map);

    public abstract Map resetPassword(Map map);

    public abstract Map lookup(Map map);

    public abstract Map retrieve(Map map);

    public abstract Map process(Map map);

    public abstract Map perform(Map map);

    public abstract Map dispatch(Map map);

    public abstract Map transmit(Map map);

    public abstract Map queryCardRecords(Map map);

    public abstract Map report(Map map);

    public abstract Map exchange(Map map);

    public abstract Map uploadReceipt(Map map);

    public abstract Map obtain(Map map);

    public abstract Map apply(Map map);

    public abstract Map handle(Map map);

    public abstract Map call(Map map);

    public abstract Map register(Map map);

    public abstract Map invoke(Map map);

    public abstract Map execute(Map map);
}
