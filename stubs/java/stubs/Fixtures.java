// Stand-in data: the terminals (card readers) and payment cards that both stand-ins know.
// The swiper stand-in plays these readers and cards; the gateway stand-in checks what the
// app sends (term_ksn, card_no, enc_tracks) against them. Not part of the app.
package stubs;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Fixtures {

    /** A card reader: its KSN (16 characters, as the app keeps it) and its own track key. */
    public static final class Terminal {
        public final String ksn;
        public final String keyHex;

        Terminal(String ksn, String keyHex) {
            this.ksn = ksn;
            this.keyHex = keyHex;
        }
    }

    /** A payment card: number, expiry (YYMM), holder, bank and whether it is a credit card. */
    public static final class Card {
        public final String pan;
        public final String expiry;
        public final String holder;
        public final String bank;
        public final boolean credit;

        Card(String pan, String expiry, String holder, String bank, boolean credit) {
            this.pan = pan;
            this.expiry = expiry;
            this.holder = holder;
            this.bank = bank;
            this.credit = credit;
        }

        /** The raw track-2 record a reader hands its driver: ;PAN=YYMM SVC discretionary? */
        public String track2() {
            return ";" + pan + "=" + expiry + "101" + "0000000000?";
        }
    }

    public static final Terminal[] TERMINALS = {
        new Terminal("6000100020003001", "00112233445566778899aabbccddeeff"),
        new Terminal("6000100020003002", "0f1e2d3c4b5a69788796a5b4c3d2e1f0"),
    };

    public static final Card[] CARDS = {
        new Card("6222020200112233445", "2812", "张三", "工商银行", false),
        new Card("6225880011223344", "2706", "张三", "招商银行", true),
        new Card("6217000010002000300", "2903", "李四", "建设银行", false),
    };

    private Fixtures() {
    }

    public static Terminal terminal(String ksn) {
        if (ksn == null) {
            return null;
        }
        for (Terminal t : TERMINALS) {
            if (ksn.startsWith(t.ksn)) {
                return t;
            }
        }
        return null;
    }

    public static Card card(String pan) {
        for (Card c : CARDS) {
            if (c.pan.equals(pan)) {
                return c;
            }
        }
        return null;
    }

    /** What a reader does with its key: AES/ECB of "PAN=EXPIRY", as upper-case hex. */
    public static String encryptTrack(String keyHex, String clear) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"));
            byte[] out = c.doFinal(clear.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway's side of encryptTrack; null when the data does not decrypt under the key. */
    public static String decryptTrack(String keyHex, String encHex) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"));
            return new String(c.doFinal(hex(encHex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
