/*
 * Client for the payment gateway. Each public operation turns a parameter map into request XML
 * through PayXmlHelper and wraps it as a raw HTTP/1.1 POST to /stp/<code>.tran. The request goes
 * over a TLS socket, with client keys, to port 8100, and the XML reply is parsed back into a map.
 * init must run first to build the socket factory; verifyKsn instead goes through Apache
 * HttpClient and needs initHttpClient. Most operations first pass the map to PosConfig.checkParams
 * and return any non-null result as the reply without contacting the server, and socket failures
 * reach the parsers as an empty string.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.net.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class TransactionClient implements PayService {
    /**
     * Static, so the address resolved by any instance's init is used by all instances. It keeps
     * this literal when the lookup fails.
     */
    private static String serverHost = "203.0.113.32";
    // a reply that never ends (no closing root tag, connection kept open) fails after this long
    private static final int READ_TIMEOUT_MS = 60000;
    /**
     * Assigned only as init's last step, so it stays null until init succeeds.
     */
    private SSLSocketFactory socketFactory;
    /**
     * Built by initHttpClient; verifyKsn calls it directly, so initHttpClient must run before
     * verifyKsn.
     */
    HttpClient httpClient = null;

    /**
     * Same send path as doPost, but the reply is parsed as a record listing.
     */
    private Map doPostForRecords(final String tranCode, final Map params) {
        return PayXmlHelper.parseRecordResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildRequestXml(params), tranCode)));
    }

    // Sends the raw request over the TLS socket; returns the XML part of a "200 OK" reply, otherwise "".
    private String sendSocketRequest(final String request) {
        String response = "";
        // init failed (no key stores, no TLS): the request fails like an unreachable gateway
        if (this.socketFactory == null) {
            return response;
        }
        SSLSocket sslSocket = null;
        try {
            // Opens a new connection for each request; the finally block closes it whatever the
            // outcome.
            sslSocket = (SSLSocket)this.socketFactory.createSocket(TransactionClient.serverHost, 8100);
            sslSocket.setSoTimeout(READ_TIMEOUT_MS);
            final PrintWriter printWriter = new PrintWriter(sslSocket.getOutputStream());
            final InputStream inputStream = sslSocket.getInputStream();
            printWriter.println(request);
            printWriter.flush();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            Arrays.fill(buffer, (byte)0);
            // The first read, up to 1024 bytes, must contain the status line. A reply without "200
            // OK" there is dropped and "" is returned.
            final int read = inputStream.read(buffer);
            if (read < 0) {
                return response;
            }
            final String firstChunk = new String(buffer, 0, read, "utf-8");
            byteArrayOutputStream.write(buffer, 0, read);
            Arrays.fill(buffer, (byte)0);
            if (firstChunk.contains("200 OK")) {
                // Keeps reading until the accumulated text, trimmed, ends with the closing
                // channelResponse tag or the stream ends. A read timeout throws instead, and the
                // catch turns that into "".
                do {
                    final int nextRead = inputStream.read(buffer);
                    if (nextRead <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, nextRead);
                    Arrays.fill(buffer, (byte)0);
                    response = new String(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size(), "utf-8");
                } while (!response.trim().endsWith("</channelResponse>"));
                // Returns only the part from the XML declaration on, cutting off the HTTP headers.
                // A reply with no declaration, or one that starts with it, yields "".
                if (response.length() > 0 && response.contains("<?xml")) {
                    final int index = response.indexOf("<?xml");
                    if (index > 0) {
                        return response.substring(index);
                    }
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            // closing the socket closes its streams too
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Builds the request text by hand: a fixed header block, then a blank line, the body and a
     * trailing CRLF. Content-Length is the XML's encoded byte count, so multi-byte characters such
     * as Chinese text count at full size. For example, tranCode "589105.tran" gives the request
     * line POST /stp/589105.tran HTTP/1.1.
     */
    private static String buildPostRequest(final String xml, final String tranCode) {
        try {
            final int length = new String(xml.getBytes("utf-8")).getBytes().length;
            return new StringBuffer("POST /stp/" + tranCode + " HTTP/1.1\r\n").append("Host: localhost\r\n").append("Accept: text/html\r\n").append("Connection: keep-alive\r\n").append("Content-Length: " + length + "\r\n").append("Content-Type: text/xml; charset=utf-8\r\n").append("\r\n").append(xml).append("\r\n").toString();
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Route used by most operations: plain request XML, socket send, then the generic response
     * parser.
     */
    private Map doPost(final String tranCode, final Map params) {
        return PayXmlHelper.parseResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildRequestXml(params), tranCode)));
    }

    @Override
    public final Map queryInfo(final Map map) {
        // Bank-list style queries use the signed request XML and skip the checkParams gate.
        return PayXmlHelper.parseBankListResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildSignedRequestXml(map), "569820.tran")));
    }

    @Override
    public final Map queryRecords(final Map map, final int recordType) {
        // Any recordType other than 0, negatives included, selects the second code.
        String tranCode = "";
        if (recordType == 0) {
            tranCode = "589108.tran";
        }
        else {
            tranCode = "589109.tran";
        }
        return this.doPostForRecords(tranCode, map);
    }

    @Override
    public final Map submitMerchantInfo(final Map map, final boolean secondary) {
        PosConfig.getInstance();
        // A non-null checkParams result is itself the reply, and no request is sent. The other
        // operations that call checkParams gate in the same way.
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost(secondary ? "564110.tran" : "564109.tran", map);
        }
        return checkParams;
    }

    public final void initHttpClient() {
        final BasicHttpParams basicHttpParams = new BasicHttpParams();
        // These 10-second connect and read limits govern verifyKsn's HTTP call.
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);
        this.httpClient = new DefaultHttpClient(basicHttpParams);
        try {
            // Routes through the system default proxy. Any failure while reading or applying it is
            // printed, and the client is kept without a proxy.
            final String defaultHost = Proxy.getDefaultHost();
            final int defaultPort = Proxy.getDefaultPort();
            final HttpHost httpHost = new HttpHost(defaultHost, defaultPort);
            this.httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void init(final Object appContext) {
        final Context context = (Context)appContext;
        try {
            String hostAddress = null;
            try {
                // DNS lookup of the gateway name; on failure the current serverHost is kept.
                hostAddress = InetAddress.getByName("gateway.example").getHostAddress();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (hostAddress != null) {
                TransactionClient.serverHost = hostAddress;
            }
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            final KeyStore keyStore = KeyStore.getInstance("BKS");
            final KeyStore trustStore = KeyStore.getInstance("BKS");
            // Both stores are BKS files from raw resources, unlocked with PosConfig's cKey and
            // htKey. cKey also unlocks the private key for the key manager.
            keyStore.load(context.getResources().openRawResource(R.raw.xss), PosConfig.getInstance().cKey.toCharArray());
            trustStore.load(context.getResources().openRawResource(R.raw.xssiposserv_trust), PosConfig.getInstance().htKey.toCharArray());
            keyManagerFactory.init(keyStore, PosConfig.getInstance().cKey.toCharArray());
            trustManagerFactory.init(trustStore);
            // Passing null for the SecureRandom lets the provider use its default source.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            this.socketFactory = sslContext.getSocketFactory();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final Map requestSmsCode_FixNo(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("569823.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map validateCard(final Map map, final boolean secondary) {
        // secondary chooses 565103.tran over 569832.tran. Unlike most operations, there is no
        // checkParams gate here.
        return this.doPost(secondary ? "565103.tran" : "569832.tran", map);
    }

    @Override
    public final Map queryCardStatus(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589111.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map queryBalance(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589113.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map verifyChangePhoneCode(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589112.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map queryMerchantInfo(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("564108.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map modifyPwd_P(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("564113.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map resetPassword(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("564112.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map uploadIdPhoto(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            // Photo upload builds its body with buildSignDataXml rather than the plain request
            // XML.
            return PayXmlHelper.parseResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildSignDataXml(map), "564103.tran")));
        }
        return checkParams;
    }

    @Override
    public final Map getChangePhoneCode(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("569839.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map requestSmsCode(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589104.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map consume(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        final String verifyCode = (String)map.get("verif_code");
        // "nocode" (no SMS code asked for) goes out empty; any other code must have six digits
        if (!"nocode".equalsIgnoreCase(verifyCode) && (verifyCode == null || verifyCode.length() <= 0 || verifyCode.length() != 6)) {
            // The code check runs before the checkParams result is consulted, so a malformed code
            // wins. Any checkParams reply is cleared and replaced by the fixed 99992 error.
            if (checkParams != null) {
                checkParams.clear();
            }
            final LinkedHashMap<String, String> errorReply = new LinkedHashMap<String, String>();
            errorReply.put("RspCod", "99992");
            errorReply.put("RspMsg", "短信验证码格式错误");
            return errorReply;
        }
        if (checkParams == null) {
            if ("nocode".equalsIgnoreCase(verifyCode)) {
                // This writes into the caller's map, so after the call verif_code there holds ""
                // instead of nocode.
                map.put("verif_code", "");
            }
            return this.doPost("589105.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map queryOrder(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("565106.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map queryDetail(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589106.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map queryCardRecords(final Map map) {
        return this.doPostForRecords("569884.tran", map);
    }

    @Override
    public final Map creditWithdraw(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589107.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map verifyKsn(final Map map) {
        PosConfig.getInstance();
        Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            // The only operation sent as plain HTTP through httpClient rather than the TLS socket.
            // Its body comes from buildSignedBodyXml.
            final HttpPost httpPost = new HttpPost("http://verify.example:8080/payment/verifyksnn_bpos");
            try {
                final StringEntity entity = new StringEntity(PayXmlHelper.buildSignedBodyXml(map), "UTF-8");
                entity.setContentType("text/xml; charset=UTF-8");
                httpPost.setEntity(entity);
                final HttpResponse response = this.httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return PayXmlHelper.parseSignDataResponse(EntityUtils.toString(response.getEntity(), "UTF-8"));
                }
                // frees the client's single connection for the next request
                EntityUtils.consume(response.getEntity());
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            catch (ParseException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            // Reached after a non-200 status or a caught exception, so the method then returns
            // null and callers must allow for it.
            checkParams = null;
        }
        return checkParams;
    }

    @Override
    public final Map uploadReceipt(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            // Receipt upload also uses buildSignDataXml and the generic response parser.
            return PayXmlHelper.parseResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildSignDataXml(map), "565208.tran")));
        }
        return checkParams;
    }

    @Override
    public final Map queryPayStatus(final Map map) {
        // No checkParams gate here; the reply goes to the fee parser.
        return PayXmlHelper.parseFeeResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildRequestXml(map), "565207.tran")));
    }

    @Override
    public final Map login(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("569827.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map loginInFindMode(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            // Differs from login only in the transaction code it posts to.
            return this.doPost("569828.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map queryPactInfo(final Map map) {
        // Same signed-XML request and bank-list parsing as queryInfo, under a different
        // transaction code.
        return PayXmlHelper.parseBankListResponse(this.sendSocketRequest(buildPostRequest(PayXmlHelper.buildSignedRequestXml(map), "569821.tran")));
    }

    @Override
    public final Map register(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("569822.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map getMerchantInfo(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            return this.doPost("589102.tran", map);
        }
        return checkParams;
    }

    @Override
    public final Map changeFeeType(final Map map) {
        PosConfig.getInstance();
        final Map<String, String> checkParams = PosConfig.checkParams(map);
        if (checkParams == null) {
            // As with the other gated operations, once checkParams passes, the caller's map is
            // sent unchanged.
            return this.doPost("589103.tran", map);
        }
        return checkParams;
    }
}
