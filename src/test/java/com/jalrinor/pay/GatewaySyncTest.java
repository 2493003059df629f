package com.jalrinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
}
