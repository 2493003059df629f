// Stand-in for the operator's payment gateway, for tests and local runs (not part of the app).
// A small working replacement: it keeps operator keys, merchants, registered payment cards,
// orders, balances and settlements in memory and answers every tran code the app sends from that
// state. It checks each request's signData and the card data (term_ksn, card_no, enc_tracks)
// against the Fixtures terminals, and signs each reply the way the app's parser for that call
// verifies it (PayXmlHelper).
//
//   TLS   127.0.0.1:8100  "POST /stp/<code>.tran" + XML (TransactionClient.sendSocketRequest)
//   HTTP  127.0.0.1:8080  POST /payment/verifyksnn_bpos (the reader's KSN check)
//   HTTP  127.0.0.1:80    GET /downl/version.json, GET /download/<apkname> (self-update)
//
// Seed state (reset() restores it): the two Fixtures terminals, and one certified merchant
//   cust_id 1000000001, mobile 13800000000, login password "12345678" (stored as the app sends it:
//   md5("12345678" + OPER_KEY)), name 张三, ID 110101199001011234, bank branch 工商银行北京朝阳支行,
//   bound to terminal Fixtures.TERMINALS[0], settlement/login card Fixtures.CARDS[0] and phone IMEI
//   SEED_IMEI, cert_status 2, fee type 7 (T+0), can_set_fee 1, balances 0.
// No payment card is registered at start. SMS messages are printed as "SMS to <mobile>: <code>".
//
// RspCod: 00000 ok; 00001 wrong password (login, old, card); 00002 no SMS code needed (589104);
// 00003 mobile or card not bound to a merchant; 00004 already registered/bound; 00006 no records
// (569884 only: an empty 589108/589109 page is a success with record_num 0);
// 0001 card unknown to the card network (Fixtures.CARDS); 01000 unknown operator; 01001 unknown
// terminal; 01002 enc_tracks do not decrypt to card_no; 01003 unknown cust_id; 01004 card or
// reader not the merchant's; 01005 card not registered; 01006 amount outside the fee limits;
// 01007 balance/amount; 01008 unknown order; 01009 cert_status does not allow it; 01010 bad data
// (type, expiry, holder, fee type, photos); 02006 wrong SMS code; 09990 bad signData; 09999 phone
// (IMEI) not the merchant's; 99991 missing field; 99992 SMS code not 6 digits; 99999 unknown tran.
//
// Run alone (from the repository root, so that stubs/keys and target/resources.ap_ are found):
//   javac -d /tmp/gw stubs/java/stubs/Fixtures.java stubs/java/stubs/Gateway.java
//   java -cp /tmp/gw stubs.Gateway        (port 80 needs root; -Dstub.verCode=2 offers an update)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Gateway {

    // ---- the operator's settings: PosConfig holds the first three, syncKeys fetches the rest ----
    public static final String OPER_ID = "43";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String TEST_CARD_NO = "444444444444";
    public static final String MD5_KEY = "5f0c2e9a41b7d3386a1e4c90b2d75f18";
    public static final String OPER_KEY = "c7a94e2b10d85f36";
    public static final String USER_PAY_KEY = "9b3d6f1a84e2c057";
    static final String REV = "20240601"; // one revision for keys, banks, fees and texts
    static final String DEBIT_BANKS = "工商银行|农业银行|兴业银行|中信银行|平安银行|光大银行|邮政储蓄银行|浦发银行";
    static final String CREDIT_BANKS = "中国银行|工商银行|农业银行|建设银行|交通银行|民生银行|招商银行|平安银行|兴业银行|光大银行|广发银行|华夏银行|浦发银行|中信银行|邮政储蓄银行";
    static final String REG_PACT = "商户注册协议:商户应如实填写身份与结算信息,妥善保管刷卡器与登录密码。";
    static final String POS_PACT = "公告:系统运行正常,T+0结算当日到帐。";
    static final String HELP_INFO = "帮助:插入刷卡器,刷卡后按提示操作。客服电话 400-000-0000。";
    /** Consumption limits (cents) and rate, settlement fees (cents): what 565207 hands out. */
    static final long MIN_AMT = 1000, MAX_AMT = 5000000, SETTLE_MIN = 100, FEE_T0 = 200, FEE_T1 = 0;
    static final String RATE = "0.78"; // percent of each consumption
    public static final String APK_NAME = "QuanPay_N_T.apk";

    public static final String SEED_CUST_ID = "1000000001";
    public static final String SEED_MOBILE = "13800000000";
    public static final String SEED_PASSWORD = "12345678";
    public static final String SEED_IMEI = "358240051111110";

    /** A merchant (one login, one terminal, one phone, one settlement card, two accounts). */
    public static final class Merchant {
        public String custId, mobile, loginPasswd, name, certNo, bankCode, cardNo, ksn, imei;
        public int status;           // cert_status as the app reads it (2 = certified)
        public String feeType = "7"; // 7 = T+0, 1 = T+1
        public boolean canSetFee = true;
        public long balanceT0, balanceT1; // cents
        public int photos;           // bytes of ID photos received
    }

    /** A payment card registered for payments (569832). status: 0 new, 1 last payment ok, 2 last failed. */
    public static final class CardReg {
        public String pan, custId, cardType, bankCode, name, certNo, mobile, passwd, validDate, cvn2;
        public int status;
    }

    public static final class Order {
        public String ordId, custId, pan, ksn, feeType, date, time, status, seqNo;
        public long amt, fee;
        public int receipt; // bytes of the uploaded receipt, 0 if none
    }

    public static final class Settlement {
        public String id, custId, feeType, date, time, status;
        public long amt, fee;
    }

    // ---- state ----
    private final HashMap<String, Merchant> merchants = new HashMap<>();
    private final HashMap<String, CardReg> cards = new HashMap<>();
    private final LinkedHashMap<String, Order> orders = new LinkedHashMap<>();
    private final LinkedHashMap<String, Settlement> settlements = new LinkedHashMap<>();
    private final HashMap<String, String> pendingCodes = new HashMap<>(); // mobile -> code awaiting use
    private final HashMap<String, String> lastSms = new HashMap<>();      // mobile -> digits last texted
    private int seq;
    private final SecureRandom random = new SecureRandom();
    private volatile int verCode = Integer.getInteger("stub.verCode", 1);
    private volatile String verName = System.getProperty("stub.verName", "1." + (verCode - 1));

    private static Gateway instance;
    private static final String OWNER = "stubs.Gateway ports";
    private Thread owner; // holds the ports; interrupting it closes them

    private Gateway() {
        reset();
    }

    /**
     * Starts the stand-in once per JVM on 127.0.0.1 and returns it. Robolectric loads this class
     * once per sandbox: a copy from another class loader that holds the ports is stopped first (its
     * ports pass to this copy; each copy keeps its own state).
     */
    public static synchronized Gateway start() {
        if (instance == null) {
            instance = new Gateway();
        }
        if (instance.owner == null || !instance.owner.isAlive()) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals(OWNER)) {
                    t.interrupt();
                    try {
                        t.join(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            try {
                instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("gateway stand-in could not start: " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("gateway stand-in: TLS 127.0.0.1:8100, verify :8080, update :80 (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    // ---- for tests ----

    /** Back to the seed state (keeps the version setting). */
    public synchronized void reset() {
        merchants.clear();
        cards.clear();
        orders.clear();
        settlements.clear();
        pendingCodes.clear();
        lastSms.clear();
        seq = 0;
        versionJson = keysRspCod = replyTail = null;
        dropReply = false;
        Merchant m = new Merchant();
        m.custId = SEED_CUST_ID;
        m.mobile = SEED_MOBILE;
        m.loginPasswd = md5(SEED_PASSWORD + OPER_KEY);
        m.name = Fixtures.CARDS[0].holder;
        m.certNo = "110101199001011234";
        m.bankCode = "工商银行北京朝阳支行";
        m.cardNo = Fixtures.CARDS[0].pan;
        m.ksn = Fixtures.TERMINALS[0].ksn;
        m.imei = SEED_IMEI;
        m.status = 2;
        merchants.put(m.custId, m);
    }

    /** The digits last texted to mobile (SMS code, or the new password of a reset), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** The merchant registered with mobile (the live object: tests may read and change it), or null. */
    public synchronized Merchant merchantByMobile(String mobile) {
        for (Merchant m : merchants.values()) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    /** Both accounts of a merchant together, in cents (-1 for an unknown merchant). */
    public synchronized long balance(String custId) {
        Merchant m = merchants.get(custId);
        return m == null ? -1 : m.balanceT0 + m.balanceT1;
    }

    /** The payment card registration of pan (569832), or null. */
    public synchronized CardReg card(String pan) {
        return cards.get(pan);
    }

    /** The orders so far, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The settlements (withdrawals) so far, oldest first. */
    public synchronized List<Settlement> settlements() {
        return new ArrayList<>(settlements.values());
    }

    /** What /downl/version.json offers (the app's own versionCode is 1). */
    public void setVersion(int code, String name) {
        verCode = code;
        verName = name;
    }

    /** Test settings (reset() clears them): the body /downl/version.json serves instead of the
     *  offer ("" answers 404), an RspCod 569820 answers instead of the keys (e.g. 99992), text
     *  ending each TLS reply on a connection then kept open, and TLS requests left unanswered. */
    public volatile String versionJson, keysRspCod, replyTail;
    public volatile boolean dropReply;

    // ---- the tran codes ----

    /** The parsers' ways of signing a reply (PayXmlHelper): which texts, which key. */
    enum Parser { PLAIN, BANKS, RECORDS, FEES, SIGNDATA }

    static Parser parserFor(String code) {
        switch (code) {
            case "569820": case "569821": return Parser.BANKS;          // parseBankListResponse
            case "565207": return Parser.FEES;                          // parseFeeResponse
            case "589108": case "589109": case "569884": return Parser.RECORDS; // parseRecordResponse
            case "verify": return Parser.SIGNDATA;                      // parseSignDataResponse
            default: return Parser.PLAIN;                               // parseResponse
        }
    }

    /** The key and the texts that the request builder of the tran code signs. */
    static String requestSignText(String code, Map<String, String> body) {
        StringBuilder sb = new StringBuilder();
        switch (code) {
            case "564103": case "565208": // buildSignDataXml: oper_id, cust_id, ord_id only
                for (Map.Entry<String, String> e : body.entrySet()) {
                    String k = e.getKey();
                    if (k.equalsIgnoreCase("oper_id") || k.equalsIgnoreCase("cust_id") || k.equalsIgnoreCase("ord_id")) {
                        sb.append(e.getValue());
                    }
                }
                return sb.append(MD5_KEY).toString();
            default:
                for (String v : body.values()) {
                    sb.append(v);
                }
                switch (code) {
                    case "569820": case "569821": return sb.append(SECRET_KEY).toString(); // buildSignedRequestXml
                    case "verify": return sb.append(TEST_CARD_NO).toString();             // buildSignedBodyXml
                    default: return sb.append(MD5_KEY).toString();                        // buildRequestXml
                }
        }
    }

    synchronized Out handle(String code, Map<String, String> head, Map<String, String> b, String sign) {
        if (sign == null || !sign.equals(md5(requestSignText(code, b)))) {
            return err("09990", "签名错误");
        }
        switch (code) {
            case "569820": return keys(b);
            case "565207": return fees(b);
            case "569821": return texts(b);
            case "verify": return verifyKsn(b);
            case "569823": return registerCode(b);
            case "569822": return register(b);
            case "569827": return loginByCard(b);
            case "569828": return loginByMobile(b);
            case "564108": return merchantInfo(b);
            case "564109": return modifyInfo(b, false);
            case "564110": return modifyInfo(b, true);
            case "564103": return idPhotos(b);
            case "564113": return changePassword(b);
            case "564112": return resetPassword(b);
            case "569839": return changePhoneCode(b);
            case "589112": return changePhone(b);
            case "589111": return cardStatus(b);
            case "569832": return registerCard(b);
            case "565103": return resetCardPassword(b);
            case "589104": return paySms(b);
            case "589105": return consume(b);
            case "565106": return orderStatus(b, head);
            case "565208": return receipt(b);
            case "589113": return balances(b, false);
            case "589106": return balances(b, true);
            case "589107": return withdraw(b);
            case "589108": return orderRecords(b);
            case "589109": return settlementRecords(b);
            case "569884": return cardRecords(b);
            case "589103": return changeFeeType(b);
            case "589102": return merchantDetails(b);
            default: return err("99999", "未知交易" + code);
        }
    }

    private Out keys(Map<String, String> b) {
        if (!OPER_ID.equals(b.get("oper_id"))) {
            return err("01000", "操作员不存在");
        }
        if (keysRspCod != null) {
            return err(keysRspCod, "测试设定的失败");
        }
        Out o = ok();
        if (!REV.equals(b.get("fee_rev"))) {
            o.put("fee_rev", REV);
        }
        if (!REV.equals(b.get("bank_rev"))) {
            o.put("bank_rev", REV);
            Out list = new Out();
            list.put("Bank", "2 " + DEBIT_BANKS).put("Bank", "1 " + CREDIT_BANKS);
            o.group("bank_new_list", list);
        }
        if (!REV.equals(b.get("md5key_rev"))) {
            o.put("md5key_rev", REV).put("md5_key", MD5_KEY);
        }
        if (!REV.equals(b.get("oper_key_rev"))) {
            o.put("oper_key_rev", REV).put("oper_key", OPER_KEY);
        }
        if (!REV.equals(b.get("user_pay_key_rev"))) {
            o.put("user_pay_key_rev", REV).put("user_pay_key", USER_PAY_KEY);
        }
        return o;
    }

    private Out fees(Map<String, String> b) {
        if (!OPER_ID.equals(b.get("oper_id"))) {
            return err("01000", "操作员不存在");
        }
        Out o = ok().put("fee_rev", REV);
        o.group("fee", new Out().put("txn_fee_type", "1").put("fee_name", "消费").put("min_txn_amt", MIN_AMT)
                .put("max_txn_amt", MAX_AMT).put("fee_rate", RATE).put("fee_fix", 0));
        o.group("fee", new Out().put("txn_fee_type", "2").put("fee_name", "T+0结算").put("min_txn_amt", SETTLE_MIN)
                .put("max_txn_amt", MAX_AMT).put("fee_rate", "0").put("fee_fix", FEE_T0));
        o.group("fee", new Out().put("txn_fee_type", "3").put("fee_name", "T+1结算").put("min_txn_amt", SETTLE_MIN)
                .put("max_txn_amt", MAX_AMT).put("fee_rate", "0").put("fee_fix", FEE_T1));
        return o;
    }

    private Out texts(Map<String, String> b) {
        if (!OPER_ID.equals(b.get("oper_id"))) {
            return err("01000", "操作员不存在");
        }
        Out o = ok();
        if (!REV.equals(b.get("reg_pact_rev"))) {
            o.put("reg_pact_rev", REV).put("reg_pact", REG_PACT);
        }
        if (!REV.equals(b.get("pos_pact_rev"))) {
            o.put("pos_pact_rev", REV).put("pos_pact", POS_PACT);
        }
        if (!REV.equals(b.get("help_info_rev"))) {
            o.put("help_info_rev", REV).put("help_info", HELP_INFO);
        }
        return o;
    }

    private Out verifyKsn(Map<String, String> b) {
        Fixtures.Terminal t = Fixtures.terminal(b.get("term_ksn"));
        if (t == null) {
            return err("01001", "终端未登记");
        }
        return ok().put("cid", t.ksn).put("enctype", "8");
    }

    private Out registerCode(Map<String, String> b) {
        String mobile = b.get("mobile");
        if (Fixtures.terminal(b.get("term_ksn")) == null) {
            return err("01001", "终端未登记");
        }
        if (byKsn(b.get("term_ksn")) != null) {
            return err("00004", "该终端已绑定商户");
        }
        if (!isMobile(mobile)) {
            return err("99991", "手机号码错误");
        }
        if (merchantByMobile(mobile) != null) {
            return err("00004", "该手机号已注册");
        }
        sendCode(mobile);
        return ok();
    }

    private Out register(Map<String, String> b) {
        String mobile = b.get("mobile");
        Out e = need(b, "term_ksn", "card_no", "enc_tracks", "bank_code", "cust_name", "cert_no", "mobile",
                "login_passwd", "imei", "fee_type");
        if (e == null) {
            e = code(mobile, b.get("verif_code"));
        }
        if (e == null) {
            e = track(b);
        }
        if (e != null) {
            return e;
        }
        String pan = b.get("card_no");
        if (Fixtures.card(pan) == null) {
            return err("0001", "卡不存在");
        }
        if (byKsn(b.get("term_ksn")) != null) {
            return err("00004", "该终端已绑定商户");
        }
        if (merchantByMobile(mobile) != null) {
            return err("00004", "该手机号已注册");
        }
        if (byCard(pan) != null) {
            return err("00004", "该卡已绑定商户");
        }
        String feeType = b.get("fee_type");
        if (!feeType.equals("1") && !feeType.equals("7")) {
            return err("01010", "结算方式错误");
        }
        pendingCodes.remove(mobile);
        Merchant m = new Merchant();
        m.custId = String.valueOf(1000000001L + merchants.size());
        while (merchants.containsKey(m.custId)) {
            m.custId = String.valueOf(Long.parseLong(m.custId) + 1);
        }
        m.mobile = mobile;
        m.loginPasswd = b.get("login_passwd");
        m.name = b.get("cust_name");
        m.certNo = b.get("cert_no");
        m.bankCode = b.get("bank_code");
        m.cardNo = pan;
        m.ksn = b.get("term_ksn").substring(0, 16);
        m.imei = b.get("imei");
        m.status = 0;
        m.feeType = feeType;
        merchants.put(m.custId, m);
        return loginReply(m);
    }

    private Out loginByCard(Map<String, String> b) {
        Out e = track(b);
        if (e != null) {
            return e;
        }
        Merchant m = byCard(b.get("card_no"));
        if (m == null) {
            return err("00003", "该卡未绑定商户");
        }
        if (!b.get("term_ksn").startsWith(m.ksn)) {
            return err("01004", "刷卡器与商户不符");
        }
        return login(m, b.get("imei"));
    }

    private Out loginByMobile(Map<String, String> b) {
        Merchant m = merchantByMobile(b.get("mobile"));
        if (m == null) {
            return err("00003", "商户不存在");
        }
        if (!m.loginPasswd.equals(b.get("login_passwd"))) {
            return err("00001", "密码错误");
        }
        return login(m, b.get("imei"));
    }

    private Out login(Merchant m, String imei) {
        if (m.imei == null || m.imei.isEmpty()) {
            m.imei = imei; // first phone binds
        }
        if (!m.imei.equals(imei)) {
            return err("09999", "手机终端和商户不一致");
        }
        return loginReply(m);
    }

    private Out loginReply(Merchant m) {
        return ok().put("cust_id", m.custId).put("cust_name", m.name).put("mobile", m.mobile).put("term_ksn", m.ksn)
                .put("cert_status", m.status).put("def_fee_type_tft", m.feeType)
                .put("def_fee_type_tft_str", feeTypeText(m.feeType)).put("can_set_fee", m.canSetFee ? "1" : "0");
    }

    private Out merchantInfo(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        return ok().put("cust_id", m.custId).put("cust_name", m.name).put("card_no", m.cardNo)
                .put("bank_code", m.bankCode).put("cert_no", m.certNo).put("mobile", m.mobile)
                .put("term_ksn", m.ksn).put("cert_status", m.status);
    }

    /** 564109 (status 0/5/7: card, bank, name and ID) and 564110 (status 1/6: card and bank). */
    private Out modifyInfo(Map<String, String> b, boolean cardOnly) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        int s = m.status;
        if (cardOnly ? !(s == 1 || s == 6) : !(s == 0 || s == 5 || s == 7)) {
            return err("01009", "当前认证状态不能修改此信息");
        }
        Out e = need(b, "card_no", "bank_code");
        if (e == null && !cardOnly) {
            e = need(b, "cust_name", "cert_no");
        }
        if (e == null) {
            e = track(b);
        }
        if (e != null) {
            return e;
        }
        String pan = b.get("card_no");
        if (!b.get("term_ksn").startsWith(m.ksn)) {
            return err("01004", "刷卡器与商户不符");
        }
        if (Fixtures.card(pan) == null) {
            return err("0001", "卡不存在");
        }
        Merchant other = byCard(pan);
        if (other != null && other != m) {
            return err("00004", "该卡已绑定其他商户");
        }
        m.cardNo = pan;
        m.bankCode = b.get("bank_code");
        if (!cardOnly) {
            m.name = b.get("cust_name");
            m.certNo = b.get("cert_no");
        }
        return ok().put("cust_id", m.custId).put("cert_status", m.status);
    }

    private Out idPhotos(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        if (!(m.status == 0 || m.status == 5 || m.status == 7)) {
            return err("01009", "当前认证状态不能上传身份证");
        }
        int total = 0;
        for (String k : new String[] {"id_card_front", "id_card_back", "cust_pic"}) {
            int n = base64Size(b.get(k));
            if (n <= 0) {
                return err("01010", "照片数据错误:" + k);
            }
            total += n;
        }
        m.photos = total;
        m.status = 5;
        return ok().put("cust_id", m.custId).put("cert_status", m.status);
    }

    private Out changePassword(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        Out e = need(b, "ori_login_passwd", "new_login_passwd");
        if (e != null) {
            return e;
        }
        if (!m.loginPasswd.equals(b.get("ori_login_passwd"))) {
            return err("00001", "原密码错误");
        }
        m.loginPasswd = b.get("new_login_passwd");
        return ok().put("cust_id", m.custId);
    }

    private Out resetPassword(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        Out e = track(b);
        if (e != null) {
            return e;
        }
        if (!m.cardNo.equals(b.get("card_no"))) {
            return err("01004", "该卡不是商户绑定的银行卡");
        }
        String pwd = digits(6);
        m.loginPasswd = md5(pwd + OPER_KEY);
        sms(m.mobile, pwd);
        return ok().put("cust_id", m.custId);
    }

    private Out changePhoneCode(Map<String, String> b) {
        Merchant m = merchantByMobile(b.get("mobile"));
        if (m == null) {
            return err("00003", "该手机号未注册");
        }
        sendCode(m.mobile);
        return ok();
    }

    private Out changePhone(Map<String, String> b) {
        String mobile = b.get("mobile");
        Merchant m = merchantByMobile(mobile);
        if (m == null) {
            return err("00003", "该手机号未注册");
        }
        Out e = need(b, "imei");
        if (e == null) {
            e = code(mobile, b.get("verif_code"));
        }
        if (e != null) {
            return e;
        }
        pendingCodes.remove(mobile);
        m.imei = b.get("imei");
        return ok().put("cust_id", m.custId).put("term_ksn", m.ksn);
    }

    private Out cardStatus(Map<String, String> b) {
        if (merchants.get(b.get("cust_id")) == null) {
            return err("01003", "商户不存在");
        }
        Out e = track(b);
        if (e != null) {
            return e;
        }
        String pan = b.get("card_no");
        Fixtures.Card c = Fixtures.card(pan);
        if (c == null) {
            return err("0001", "卡不存在");
        }
        CardReg r = cards.get(pan);
        Out o = ok().put("star_card_id", pan).put("card_data_standard", c.credit ? "2" : "1");
        if (r == null) {
            return o.put("card_status", 3).put("card_type", c.credit ? "1" : "0").put("bank_code", c.bank);
        }
        return o.put("card_status", r.status).put("card_type", r.cardType).put("cust_name", r.name)
                .put("cert_no", r.certNo).put("mobile", r.mobile).put("bank_code", r.bankCode)
                .put("validate_date", r.validDate).put("cvn2", r.cvn2);
    }

    private Out registerCard(Map<String, String> b) {
        String custId = b.get("cust_id");
        if (merchants.get(custId) == null) {
            return err("01003", "商户不存在");
        }
        Out e = need(b, "card_type", "bank_code", "mobile", "card_passwd");
        if (e == null) {
            e = track(b);
        }
        if (e != null) {
            return e;
        }
        String pan = b.get("card_no");
        Fixtures.Card c = Fixtures.card(pan);
        if (c == null) {
            return err("0001", "卡不存在");
        }
        CardReg r = cards.get(pan);
        if (r != null && r.status == 1) {
            return err("00004", "该卡已登记");
        }
        e = holderCheck(c, b);
        if (e != null) {
            return e;
        }
        if (!isMobile(b.get("mobile"))) {
            return err("99991", "手机号码错误");
        }
        r = new CardReg();
        r.pan = pan;
        r.custId = custId;
        r.cardType = b.get("card_type");
        r.bankCode = b.get("bank_code");
        r.name = b.getOrDefault("cust_name", "").isEmpty() ? c.holder : b.get("cust_name");
        r.certNo = b.getOrDefault("cert_no", "");
        r.mobile = b.get("mobile");
        r.passwd = b.get("card_passwd");
        r.validDate = b.getOrDefault("validate_date", "");
        r.cvn2 = b.getOrDefault("cvn2", "");
        r.status = 0;
        cards.put(pan, r);
        return ok().put("card_no", pan).put("card_status", r.status);
    }

    private Out resetCardPassword(Map<String, String> b) {
        if (merchants.get(b.get("cust_id")) == null) {
            return err("01003", "商户不存在");
        }
        Out e = need(b, "mobile", "new_card_passwd");
        if (e == null) {
            e = track(b);
        }
        if (e != null) {
            return e;
        }
        CardReg r = cards.get(b.get("card_no"));
        if (r == null) {
            return err("01005", "该卡未登记");
        }
        e = holderCheck(Fixtures.card(r.pan), b);
        if (e != null) {
            return e;
        }
        String certNo = b.getOrDefault("cert_no", "");
        if (!r.mobile.equals(b.get("mobile")) || (!r.certNo.isEmpty() && !certNo.isEmpty() && !r.certNo.equals(certNo))) {
            return err("01010", "持卡人信息与登记不符");
        }
        r.passwd = b.get("new_card_passwd");
        return ok().put("card_no", r.pan);
    }

    /** Card type, expiry, cvn2 and holder name against the card (Fixtures is the card network). */
    private Out holderCheck(Fixtures.Card c, Map<String, String> b) {
        String type = b.get("card_type");
        if (type != null && !type.equals(c.credit ? "1" : "0")) {
            return err("01010", "卡类型错误");
        }
        if ("1".equals(type)) {
            String exp = b.getOrDefault("validate_date", "");
            String cvn2 = b.getOrDefault("cvn2", "");
            if (!exp.isEmpty() && !exp.equals(c.expiry)) {
                return err("01010", "卡有效期错误");
            }
            if (!cvn2.isEmpty() && !cvn2.matches("\\d{3}")) {
                return err("01010", "CVN2错误");
            }
        }
        String name = b.getOrDefault("cust_name", "");
        if (!name.isEmpty() && !name.equals(c.holder)) {
            return err("01010", "持卡人姓名不符");
        }
        return null;
    }

    /** 589104 and 589105 share these checks; returns the card's registration via out[0]. */
    private Out payCheck(Map<String, String> b, CardReg[] out) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        if (!(m.status == 2 || m.status >= 8)) {
            return err("01009", "商户未通过认证");
        }
        Out e = need(b, "card_passwd", "ord_amt");
        if (e == null) {
            e = track(b);
        }
        if (e != null) {
            return e;
        }
        CardReg r = cards.get(b.get("card_no"));
        if (r == null) {
            return err("01005", "该卡未登记");
        }
        if (!r.passwd.equals(b.get("card_passwd"))) {
            return err("00001", "支付密码错误");
        }
        long amt = cents(b.get("ord_amt"));
        if (amt < MIN_AMT || amt > MAX_AMT) {
            return err("01006", "交易金额超出限额");
        }
        out[0] = r;
        return null;
    }

    private Out paySms(Map<String, String> b) {
        CardReg[] r = new CardReg[1];
        Out e = payCheck(b, r);
        if (e != null) {
            return e;
        }
        if (!"1".equals(r[0].cardType)) {
            return err("00002", "无需短信验证码");
        }
        sendCode(r[0].mobile);
        return ok().put("mobile", mask(r[0].mobile));
    }

    private Out consume(Map<String, String> b) {
        CardReg[] rr = new CardReg[1];
        Out e = payCheck(b, rr);
        if (e != null) {
            return e;
        }
        CardReg r = rr[0];
        Fixtures.Card c = Fixtures.card(r.pan);
        if ("1".equals(r.cardType)) {
            e = code(r.mobile, b.get("verif_code"));
        }
        String exp = b.getOrDefault("validate_date", "");
        String trackExp = trackExpiry(b);
        if (e == null && ((!exp.isEmpty() && !exp.equals(c.expiry)) || (!trackExp.equals("9999") && !trackExp.equals(c.expiry)))) {
            e = err("01010", "卡有效期错误");
        }
        if (e != null) {
            r.status = 2;
            return e;
        }
        pendingCodes.remove(r.mobile);
        Merchant m = merchants.get(b.get("cust_id"));
        Date now = new Date();
        Order o = new Order();
        o.ordId = fmt("yyyyMMdd", now) + String.format("%06d", ++seq);
        o.custId = m.custId;
        o.pan = r.pan;
        o.ksn = b.get("term_ksn").substring(0, 16);
        o.feeType = m.feeType;
        o.date = fmt("yyyyMMdd", now);
        o.time = fmt("HHmmss", now);
        o.amt = cents(b.get("ord_amt"));
        o.fee = Math.round(o.amt * Double.parseDouble(RATE) / 100);
        o.status = "1";
        o.seqNo = fmt("HHmmss", now) + String.format("%06d", seq);
        orders.put(o.ordId, o);
        if (m.feeType.equals("7")) {
            m.balanceT0 += o.amt - o.fee;
        } else {
            m.balanceT1 += o.amt - o.fee;
        }
        r.status = 1;
        return ok().put("ord_id", o.ordId).put("ord_amt", o.amt).put("ord_status", o.status);
    }

    private Out orderStatus(Map<String, String> b, Map<String, String> head) {
        Order o = orders.get(b.get("ord_id"));
        String teller = head.getOrDefault("TellerID", "");
        if (o == null || (merchants.containsKey(teller) && !teller.equals(o.custId))) {
            return err("01008", "订单不存在");
        }
        return ok().put("ord_id", o.ordId).put("ord_status", o.status).put("cid", o.ksn).put("card_no", mask(o.pan))
                .put("third_seq_no", o.seqNo).put("ord_date", o.date).put("ord_time", o.time)
                .put("ord_amt", o.amt).put("ord_fee", o.fee);
    }

    private Out receipt(Map<String, String> b) {
        Order o = orders.get(b.get("ord_id"));
        if (merchants.get(b.get("cust_id")) == null) {
            return err("01003", "商户不存在");
        }
        if (o == null || !o.custId.equals(b.get("cust_id"))) {
            return err("01008", "订单不存在");
        }
        int n = base64Size(b.get("digit_sign"));
        if (n <= 0) {
            return err("01010", "签名数据错误");
        }
        o.receipt = n;
        return ok().put("ord_id", o.ordId);
    }

    private Out balances(Map<String, String> b, boolean detail) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        Out o = ok().put("cust_id", m.custId);
        if (detail) {
            o.put("fee_type_t1", "1").put("fee_type_t0", "7");
        }
        return o.put("recv_amt_t1_tft", m.balanceT1).put("recv_amt_t0_tft", m.balanceT0);
    }

    private Out withdraw(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        String feeType = b.getOrDefault("fee_type", "");
        if (!feeType.equals("1") && !feeType.equals("7")) {
            return err("01010", "结算方式错误");
        }
        long amt = cents(b.get("withdraw_amt"));
        long bal = feeType.equals("7") ? m.balanceT0 : m.balanceT1;
        long fee = feeType.equals("7") ? FEE_T0 : FEE_T1;
        if (amt <= 0 || amt > bal) {
            return err("01007", "可结算余额不足");
        }
        if (amt < SETTLE_MIN || amt <= fee) {
            return err("01007", "结算金额低于最低限额");
        }
        if (feeType.equals("7")) {
            m.balanceT0 -= amt;
        } else {
            m.balanceT1 -= amt;
        }
        Date now = new Date();
        Settlement s = new Settlement();
        s.id = "W" + fmt("yyyyMMdd", now) + String.format("%06d", ++seq);
        s.custId = m.custId;
        s.feeType = feeType;
        s.date = fmt("yyyyMMdd", now);
        s.time = fmt("HHmmss", now);
        s.status = "0";
        s.amt = amt - fee;
        s.fee = fee;
        settlements.put(s.id, s);
        return ok("结算申请已受理,到帐金额" + String.format("%.2f", s.amt / 100.0) + "元").put("withdraw_id", s.id)
                .put("withdraw_amt", s.amt).put("withdraw_fee", s.fee);
    }

    private Out orderRecords(Map<String, String> b) {
        String custId = b.get("cust_id");
        if (merchants.get(custId) == null) {
            return err("01003", "商户不存在");
        }
        String status = b.getOrDefault("ord_status", "");
        List<Out> rows = new ArrayList<>();
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Order o = list.get(i);
            if (o.custId.equals(custId) && inRange(o.date, b.get("ord_begin_date"), b.get("ord_end_date"))
                    && feeMatch(o.feeType, b.get("fee_type")) && (status.isEmpty() || status.equals(o.status))) {
                rows.add(new Out().put("ord_id", o.ordId).put("ord_status", o.status).put("ord_date", o.date)
                        .put("ord_time", o.time).put("ord_amt", o.amt).put("card_no", mask(o.pan))
                        .put("ord_fee", o.fee).put("fee_type_str", feeName(o.feeType)));
            }
        }
        return page(custId, rows, b, true);
    }

    private Out settlementRecords(Map<String, String> b) {
        String custId = b.get("cust_id");
        if (merchants.get(custId) == null) {
            return err("01003", "商户不存在");
        }
        List<Out> rows = new ArrayList<>();
        List<Settlement> list = new ArrayList<>(settlements.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Settlement s = list.get(i);
            if (s.custId.equals(custId) && inRange(s.date, b.get("begin_date"), b.get("end_date"))
                    && feeMatch(s.feeType, b.get("fee_type"))) {
                rows.add(new Out().put("withdraw_id", s.id).put("withdraw_status", s.status).put("withdraw_amt", s.amt)
                        .put("withdraw_fee", s.fee).put("withdraw_date", s.date).put("withdraw_time", s.time)
                        .put("fee_type_str", feeName(s.feeType)));
            }
        }
        return page(custId, rows, b, true);
    }

    private Out cardRecords(Map<String, String> b) {
        String custId = b.get("cust_id");
        if (merchants.get(custId) == null) {
            return err("01003", "商户不存在");
        }
        List<Out> rows = new ArrayList<>();
        for (CardReg r : cards.values()) {
            if (r.custId.equals(custId)) {
                rows.add(new Out().put("card_status", r.status).put("bank_code", r.bankCode).put("card_no", mask(r.pan))
                        .put("cust_name", r.name));
            }
        }
        return page(custId, rows, b, false);
    }

    /** One page of rows as parseRecordResponse reads it; no row at all is an error reply unless emptyOk. */
    private Out page(String custId, List<Out> rows, Map<String, String> b, boolean emptyOk) {
        int per = Math.max(1, (int) number(b.get("num_per_page"), 6));
        int pageNo = Math.max(1, (int) number(b.get("page_num"), 1));
        int from = Math.min(rows.size(), (pageNo - 1) * per);
        int to = Math.min(rows.size(), from + per);
        if (to <= from && !emptyOk) {
            return err("00006", "没有符合条件的记录").put("cust_id", custId).put("record_allnum", rows.size())
                    .put("record_num", 0);
        }
        Out o = ok().put("cust_id", custId).put("record_allnum", rows.size()).put("record_num", to - from);
        for (Out row : rows.subList(from, to)) {
            o.group("record", row);
        }
        return o;
    }

    private Out changeFeeType(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        String to = b.getOrDefault("fee_type", "");
        if (!m.canSetFee) {
            return err("01009", "商户不能修改结算方式");
        }
        if (!m.feeType.equals(b.get("old_fee_type"))) {
            return err("01010", "原结算方式不符");
        }
        if (!to.equals("1") && !to.equals("7")) {
            return err("01010", "结算方式错误");
        }
        m.feeType = to;
        return ok().put("def_fee_type_tft", m.feeType).put("def_fee_type_tft_str", feeTypeText(m.feeType))
                .put("can_set_fee", m.canSetFee ? "1" : "0");
    }

    private Out merchantDetails(Map<String, String> b) {
        Merchant m = merchants.get(b.get("cust_id"));
        if (m == null) {
            return err("01003", "商户不存在");
        }
        long sum = 0;
        int n = 0;
        for (Order o : orders.values()) {
            if (o.custId.equals(m.custId)) {
                sum += o.amt;
                n++;
            }
        }
        String text = "商户编号:" + m.custId + "\n商户名称:" + m.name + "\n手机号码:" + m.mobile + "\n终端编号:" + m.ksn
                + "\n结算卡号:" + mask(m.cardNo) + "\n开户行:" + m.bankCode + "\n认证状态:" + m.status
                + "\n结算方式:" + feeTypeText(m.feeType) + "\nT+0余额:" + yuan(m.balanceT0) + "元\nT+1余额:"
                + yuan(m.balanceT1) + "元\n累计收款:" + n + "笔," + yuan(sum) + "元";
        return ok().put("cust_id", m.custId).put("cust_content", text);
    }

    // ---- helpers on state ----

    private Merchant byKsn(String ksn) {
        for (Merchant m : merchants.values()) {
            if (ksn != null && ksn.startsWith(m.ksn)) {
                return m;
            }
        }
        return null;
    }

    private Merchant byCard(String pan) {
        for (Merchant m : merchants.values()) {
            if (m.cardNo.equals(pan)) {
                return m;
            }
        }
        return null;
    }

    /** term_ksn must be a known reader and enc_tracks must decrypt under its key to card_no=expiry. */
    private Out track(Map<String, String> b) {
        Fixtures.Terminal t = Fixtures.terminal(b.get("term_ksn"));
        if (t == null) {
            return err("01001", "终端未登记");
        }
        String pan = b.get("card_no");
        String clear = b.get("enc_tracks") == null ? null : Fixtures.decryptTrack(t.keyHex, b.get("enc_tracks"));
        if (pan == null || pan.isEmpty() || clear == null || !clear.startsWith(pan + "=")) {
            return err("01002", "卡数据校验错误");
        }
        return null;
    }

    private String trackExpiry(Map<String, String> b) {
        String clear = Fixtures.decryptTrack(Fixtures.terminal(b.get("term_ksn")).keyHex, b.get("enc_tracks"));
        return clear.substring(clear.indexOf('=') + 1);
    }

    private Out code(String mobile, String code) {
        if (code == null || !code.matches("\\d{6}")) {
            return err("99992", "短信验证码格式错误");
        }
        if (mobile == null || !code.equals(pendingCodes.get(mobile))) {
            return err("02006", "短信验证码错误");
        }
        return null;
    }

    private void sendCode(String mobile) {
        String code = digits(6);
        pendingCodes.put(mobile, code);
        sms(mobile, code);
    }

    private void sms(String mobile, String digits) {
        lastSms.put(mobile, digits);
        System.out.println("SMS to " + mobile + ": " + digits);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static Out need(Map<String, String> b, String... keys) {
        for (String k : keys) {
            String v = b.get(k);
            if (v == null || v.isEmpty()) {
                return err("99991", "参数错误:" + k);
            }
        }
        return null;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean inRange(String date, String from, String to) {
        return (from == null || from.isEmpty() || date.compareTo(from) >= 0) && (to == null || to.isEmpty() || date.compareTo(to) <= 0);
    }

    private static boolean feeMatch(String feeType, String want) {
        return want == null || want.isEmpty() || want.equals("all") || want.equals(feeType);
    }

    /** An amount in cents; "12.50" (yuan) is read as 1250. -1 when it is no amount. */
    private static long cents(String s) {
        try {
            return s.contains(".") ? Math.round(Double.parseDouble(s) * 100) : Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long number(String s, long dflt) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static int base64Size(String s) {
        try {
            return s == null ? 0 : Base64.getMimeDecoder().decode(s).length;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static String mask(String pan) {
        return pan == null || pan.length() < 10 ? pan : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    private static String feeName(String feeType) {
        return feeType.equals("7") ? "T+0" : "T+1";
    }

    private static String feeTypeText(String feeType) {
        return "当前收款通道:" + feeName(feeType) + ",费率" + RATE + "%,结算手续费"
                + yuan(feeType.equals("7") ? FEE_T0 : FEE_T1) + "元/笔";
    }

    private static String yuan(long cents) {
        return String.format("%.2f", cents / 100.0);
    }

    private static String fmt(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return f.format(d);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- replies ----

    private static Out ok() {
        return ok("交易成功");
    }

    private static Out ok(String msg) {
        return new Out().put("RspCod", "00000").put("RspMsg", msg);
    }

    private static Out err(String code, String msg) {
        return new Out().put("RspCod", code).put("RspMsg", msg);
    }

    /** An ordered list of elements: leaves (name, text) and groups (name, children). */
    static final class Out {
        final List<Object[]> items = new ArrayList<>();

        Out put(String name, Object value) {
            items.add(new Object[] {name, value == null ? "" : String.valueOf(value)});
            return this;
        }

        Out group(String name, Out children) {
            items.add(new Object[] {name, children});
            return this;
        }

        String rspCod() {
            return (String) items.get(0)[1];
        }

        void xml(StringBuilder sb) {
            for (Object[] it : items) {
                sb.append('<').append(it[0]).append('>');
                if (it[1] instanceof Out) {
                    ((Out) it[1]).xml(sb);
                } else {
                    sb.append(escape((String) it[1]));
                }
                sb.append("</").append(it[0]).append('>');
            }
        }

        /** The texts that parser p adds to its signed string, in document order. */
        void signed(StringBuilder sb, Parser p, boolean inRecord) {
            for (Object[] it : items) {
                String name = (String) it[0];
                if (it[1] instanceof Out) {
                    ((Out) it[1]).signed(sb, p, inRecord || name.equalsIgnoreCase("record"));
                    continue;
                }
                String text = (String) it[1];
                boolean take;
                switch (p) {
                    case BANKS:
                        take = !name.matches("(?i)bank_new_list|Bank|reg_pact|pos_pact|help_info");
                        break;
                    case RECORDS:
                        take = !inRecord && name.matches("(?i)cust_id|record_allnum|record_num");
                        break;
                    default:
                        take = true;
                }
                if (take) {
                    sb.append(text);
                }
            }
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The whole reply document, signed for parser p. */
    static String replyXml(String code, Out body) {
        Parser p = parserFor(code);
        StringBuilder signed = new StringBuilder();
        body.signed(signed, p, false);
        String key = p == Parser.BANKS ? SECRET_KEY : p == Parser.SIGNDATA ? TEST_CARD_NO : MD5_KEY;
        Date now = new Date();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><channelResponse><head>");
        sb.append("<tranCode>").append(code).append("</tranCode><TxnDat>").append(fmt("yyyyMMdd", now))
                .append("</TxnDat><TxnTim>").append(fmt("HHmmss", now)).append("</TxnTim></head><body>");
        body.xml(sb);
        sb.append("</body><sign><signData>").append(md5(signed + key)).append("</signData></sign></channelResponse>");
        return sb.toString();
    }

    /** Parses a channelRequest and answers it; returns the reply document. */
    String answer(String code, String requestXml, String peer) {
        Map<String, String> head = new LinkedHashMap<>();
        Map<String, String> body = new LinkedHashMap<>();
        String sign;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(requestXml.getBytes(StandardCharsets.UTF_8)));
            children(d.getDocumentElement(), "head", head);
            children(d.getDocumentElement(), "body", body);
            Map<String, String> s = new LinkedHashMap<>();
            children(d.getDocumentElement(), "sign", s);
            sign = s.get("signData");
        } catch (Exception e) {
            return replyXml(code, err("99991", "报文格式错误"));
        }
        Out out = handle(code, head, body, sign);
        System.out.println("gateway: " + code + " (" + peer + ") " + body.keySet() + " -> " + out.rspCod());
        return replyXml(code, out);
    }

    private static void children(Element root, String name, Map<String, String> into) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        into.put(((Element) c).getTagName(), c.getTextContent());
                    }
                }
            }
        }
    }

    // ---- transport ----

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gateway-stand-in");
        t.setDaemon(true);
        return t;
    });

    private void listen() throws Exception {
        InetAddress lo = InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1"));
        File keys = new File(System.getProperty("stub.keys", "stubs/keys"));
        char[] pw = "gateway".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keys, "server.p12"))) {
            ks.load(in, pw);
        }
        KeyStore ts = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keys, "client-trust.p12"))) {
            ts.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext ctx;
        try {
            // Under Robolectric the JVM's first security provider is Conscrypt, and the JDK's own TLS
            // then fails its key exchange ("Could not generate XDH keypair"): where Conscrypt is on
            // the class path, the server uses a private instance of it, which keeps all its crypto
            // native; elsewhere (run alone) the JDK's TLS.
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
            ctx = SSLContext.getInstance("TLS", conscrypt);
        } catch (ReflectiveOperationException | LinkageError e) {
            ctx = SSLContext.getInstance("TLS");
        }
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLServerSocket tls = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(8100, 50, lo);
        tls.setWantClientAuth(true);
        pool.execute(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket s = tls.accept();
                    pool.execute(() -> serveTls(s));
                } catch (IOException e) {
                    if (!tls.isClosed()) {
                        System.out.println("gateway: accept: " + e);
                    }
                }
            }
        });
        HttpServer verify = HttpServer.create(new InetSocketAddress(lo, 8080), 0);
        verify.createContext("/", this::serveVerify);
        HttpServer update = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        update.createContext("/", this::serveUpdate);
        for (HttpServer h : new HttpServer[] {verify, update}) {
            h.setExecutor(pool);
            // the dispatcher thread takes the daemon flag of the thread that starts the server
            Thread t = new Thread(h::start);
            t.setDaemon(true);
            t.start();
            t.join();
        }
        owner = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // asked to give the ports up
            }
            try {
                tls.close();
            } catch (IOException e) {
                // closed
            }
            verify.stop(0);
            update.stop(0);
        }, OWNER);
        owner.setDaemon(true);
        owner.start();
    }

    private void serveTls(Socket s) {
        try (s) {
            s.setSoTimeout(20000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int need = -1; // bytes up to the end of the body, once the headers are in
            while (true) {
                if (need < 0) {
                    String head = buf.toString(StandardCharsets.ISO_8859_1);
                    int end = head.indexOf("\r\n\r\n");
                    if (end >= 0) {
                        Matcher m = Pattern.compile("(?i)content-length:\\s*(\\d+)")
                                .matcher(head.substring(0, end));
                        need = end + 4 + (m.find() ? Integer.parseInt(m.group(1)) : 0);
                    }
                }
                if (need >= 0 && buf.size() >= need && buf.toString(StandardCharsets.ISO_8859_1).contains("</channelRequest>")) {
                    break;
                }
                int n = in.read(chunk);
                if (n < 0) {
                    return;
                }
                buf.write(chunk, 0, n);
            }
            // take in the line ends the client sends after the body, so that closing does not reset
            s.setSoTimeout(300);
            try {
                while (lineEnds(buf) < 2) {
                    int n = in.read(chunk);
                    if (n < 0) {
                        break;
                    }
                    buf.write(chunk, 0, n);
                }
            } catch (SocketTimeoutException e) {
                // nothing more
            }
            if (dropReply) {
                return; // closes without a word
            }
            String text = buf.toString(StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("^POST /stp/(\\w+)\\.tran ").matcher(text);
            String code = m.find() ? m.group(1) : "?";
            int from = text.indexOf('<');
            int to = text.lastIndexOf("</channelRequest>") + "</channelRequest>".length();
            String peer;
            try {
                peer = ((SSLSocket) s).getSession().getPeerPrincipal().getName();
            } catch (SSLPeerUnverifiedException e) {
                peer = "no client certificate";
            }
            String tail = replyTail;
            byte[] reply = (answer(code, text.substring(from, to), peer) + (tail != null ? tail : "")).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread.sleep(20); // the client's first read must see the status line alone
            out.write(reply);
            out.flush();
            if (tail != null) {
                // a keep-alive connection: open until the client closes
                s.setSoTimeout(20000);
                while (in.read(chunk) >= 0) {
                    // the client sends nothing more
                }
            }
        } catch (Exception e) {
            System.out.println("gateway: connection: " + e);
        }
    }

    /** How many line ends have come after the request document. */
    private static long lineEnds(ByteArrayOutputStream buf) {
        String text = buf.toString(StandardCharsets.ISO_8859_1);
        return text.substring(text.lastIndexOf("</channelRequest>")).chars().filter(c -> c == '\n').count();
    }

    private void serveVerify(HttpExchange x) throws IOException {
        try (x) {
            if (!x.getRequestMethod().equals("POST") || !x.getRequestURI().getPath().equals("/payment/verifyksnn_bpos")) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            String xml = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(x, "text/xml; charset=UTF-8", answer("verify", xml, "http").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveUpdate(HttpExchange x) throws IOException {
        try (x) {
            String path = x.getRequestURI().getPath();
            if (x.getRequestMethod().equals("GET") && path.equals("/downl/version.json") && !"".equals(versionJson)) {
                String json = versionJson != null ? versionJson : "[{\"verCode\":\"" + verCode + "\",\"verName\":\"" + verName + "\",\"content\":\"新版本"
                        + verName + ",修复已知问题\",\"apkname\":\"" + APK_NAME + "\"}]";
                send(x, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File apk = new File(System.getProperty("stub.apk", "target/resources.ap_"));
            if (x.getRequestMethod().equals("GET") && path.equals("/download/" + APK_NAME) && apk.isFile()) {
                send(x, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                return;
            }
            x.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange x, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }
}
