// Part of the stand-in for the operator's payment gateway (tests and local runs only): writes the
// app's two BKS key stores from the key material gen.sh made with keytool.
// Usage: java -cp bcprov.jar KeyGen.java client.p12 storepass server.crt xss-out trust-out
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class KeyGen {
    public static void main(String[] a) throws Exception {
        Provider bc = (Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                .getDeclaredConstructor().newInstance();
        char[] pw = a[1].toCharArray();
        char[] empty = new char[0];
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[0])) {
            p12.load(in, pw);
        }
        Key key = p12.getKey("client", pw);
        Certificate[] chain = p12.getCertificateChain("client");
        KeyStore xss = KeyStore.getInstance("BKS", bc);
        xss.load(null, null);
        xss.setKeyEntry("client", key, empty, chain);
        try (OutputStream out = new FileOutputStream(a[3])) {
            xss.store(out, empty);
        }
        Certificate server;
        try (InputStream in = new FileInputStream(a[2])) {
            server = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore trust = KeyStore.getInstance("BKS", bc);
        trust.load(null, null);
        trust.setCertificateEntry("gateway", server);
        try (OutputStream out = new FileOutputStream(a[4])) {
            trust.store(out, empty);
        }
        System.out.println("wrote " + a[3] + " and " + a[4]);
    }
}
