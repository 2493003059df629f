package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Gateway;

/** Key, bank, fee and pact sync with the gateway stand-in over the app's own TLS client. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySyncTest {

    private PosConfig config;

    @Before
    public void setUp() {
        Phone.start();
        config = PosConfig.getInstance();
    }

    @Test
    public void syncKeysAndPactsStoreWhatTheGatewayHandsOut() {
        assertEquals(1, config.syncKeys());
        assertEquals(Gateway.MD5_KEY, config.md5Key);
        assertEquals(Gateway.OPER_KEY, config.operKey);
        assertEquals(Gateway.USER_PAY_KEY, config.userPayKey);
        assertNotNull(config.feeRecords.getFee());
        // a second sync with current revisions changes nothing and still succeeds
        assertEquals(1, config.syncKeys());
        assertEquals(Gateway.MD5_KEY, config.md5Key);

        assertEquals(1, config.syncPactConfig());
        assertTrue(config.posPactLoaded);
        assertNotNull(config.regPact);
        assertNotNull(config.helpInfo);
    }

    @Test
    public void repliesCutShortOrLeftOpenStillEndTheRequest() {
        Gateway gateway = Gateway.start();
        gateway.dropReply = true; // closed before a byte of reply
        assertEquals(-1, config.syncPactConfig());
        gateway.dropReply = false;
        gateway.replyTail = "\r\n"; // a line end after the document, the connection kept open
        long start = System.nanoTime();
        assertEquals(1, config.syncPactConfig());
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
    }

    @Test
    public void requestsFailPlainlyWhenTheTlsSetUpFailed() {
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("cust_id", Gateway.SEED_CUST_ID);
        assertNull(new TransactionClient().queryBalance(request)); // init never ran: no socket factory
    }

    @Test
    public void paymentWithoutSmsCodeIsRefusedBeforeItIsSent() {
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("cust_id", Gateway.SEED_CUST_ID);
        assertEquals("99992", config.getServiceApi().consume(request).get("RspCod"));
    }
}
