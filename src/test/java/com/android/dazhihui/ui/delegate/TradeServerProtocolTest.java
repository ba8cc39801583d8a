package com.android.dazhihui.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.android.dazhihui.ui.delegate.model.Packet;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * Plain-JVM check of the trade stand-in against the frame, handshake and AES rules of
 * ui/delegate/model, with a small client of its own: phone registration by SMS
 * key, one-key registration by carrier SMS, branch list, login, an order, its cancel, holdings.
 */
public class TradeServerProtocolTest {

    /** A connection speaking the trade frames. */
    private static final class Client {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] key;
        private int seq;

        Client() throws Exception {
            StandIns.start();
            socket = new Socket(StandIns.HOST, StandIns.TRADE_PORT);
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        private byte[] exchange(int type, byte[] data) throws Exception {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0);
            body.write(type);
            body.write(le(0));
            body.write(le(0));
            body.write(le(data.length));
            body.write(le(data.length));
            body.write(data);
            byte[] b = body.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(b);
            out.write(le((int) crc.getValue()));
            out.write(b);
            out.flush();
            byte[] head = new byte[22];
            in.readFully(head);
            byte[] reply = new byte[le(head, 18)];
            in.readFully(reply);
            return reply;
        }

        boolean handshake(String phone, String password) throws Exception {
            byte[] clientKey = new byte[16];
            new SecureRandom().nextBytes(clientKey);
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            req.write(new byte[20]);
            req.write(le(0));
            req.write(Arrays.copyOf(phone.getBytes(StandardCharsets.UTF_8), 20));
            req.write(clientKey);
            req.write(le(0x7F7F7F7F));
            byte[] r = exchange(13, req.toByteArray());
            if (r[0] == 0) {
                return false;
            }
            byte[] check = Arrays.copyOfRange(r, 1, 17);
            byte[] sealed = Arrays.copyOfRange(r, 17, 33);
            ByteArrayOutputStream seed = new ByteArrayOutputStream();
            seed.write(check);
            seed.write(password.getBytes(StandardCharsets.UTF_8));
            seed.write(clientKey);
            byte[] k = MessageDigest.getInstance("MD5").digest(seed.toByteArray());
            if (!Arrays.equals(check, aes(Cipher.DECRYPT_MODE, k, sealed))) {
                return false;
            }
            key = k;
            seq = le(r, 33);
            return true;
        }

        Map<String, String> open(String text) throws Exception {
            return parse(new String(exchange(15, text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        }

        Map<String, String> query(String text) throws Exception {
            byte[] q = text.getBytes(StandardCharsets.UTF_8);
            int total = (16 + 13 + q.length + 15) / 16 * 16;
            byte[] buf = new byte[total];
            System.arraycopy(le(seq++), 0, buf, 16, 4);
            System.arraycopy(le(q.length), 0, buf, 21, 4);
            System.arraycopy(le(q.length), 0, buf, 25, 4);
            System.arraycopy(q, 0, buf, 29, q.length);
            System.arraycopy(MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(buf, 16, total)), 0, buf, 0, 16);
            byte[] plain = aes(Cipher.DECRYPT_MODE, key, exchange(12, aes(Cipher.ENCRYPT_MODE, key, buf)));
            return parse(new String(plain, 29, le(plain, 25), StandardCharsets.UTF_8));
        }

        void close() throws Exception {
            socket.close();
        }
    }

    /** Header fields as "key", row fields as "row.key" (last row wins), row count as "rows". */
    private static Map<String, String> parse(String text) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        boolean inRow = false;
        int rows = 0;
        for (String item : text.split("\u0001")) {
            int eq = item.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String k = item.substring(0, eq);
            if ("21002".equals(k)) {
                inRow = true;
                rows++;
            } else if ("21003".equals(k)) {
                inRow = false;
            } else if (inRow && !m.containsKey("row." + k)) {
                m.put("row." + k, item.substring(eq + 1));
            } else if (!inRow) {
                m.put(k, item.substring(eq + 1));
            }
        }
        m.put("rows", String.valueOf(rows));
        return m;
    }

    private static String q(String fid, String... kv) {
        StringBuilder b = new StringBuilder("21004=").append(fid).append('\u0001');
        for (int i = 0; i + 1 < kv.length; i += 2) {
            b.append(kv[i]).append('=').append(kv[i + 1]).append('\u0001');
        }
        return b.toString();
    }

    private static boolean ok(Map<String, String> answer) {
        return "0".equals(answer.get("21008"));
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)};
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** A plain (unencrypted) trade frame: CRC32 of the header and data, then header and data. */
    private static byte[] frame(int type, byte[] data) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(type);
        body.write(le(0));
        body.write(le(0));
        body.write(le(data.length));
        body.write(le(data.length));
        body.write(data);
        CRC32 crc = new CRC32();
        crc.update(body.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le((int) crc.getValue()));
        out.write(body.toByteArray());
        return out.toByteArray();
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c.doFinal(data);
    }

    private static String login(Client c) throws Exception {
        TradeServerState state = StandIns.trade.getState();
        assertTrue(c.handshake(TradeServerState.DEMO_PHONE, state.commPassword(TradeServerState.DEMO_PHONE)));
        Map<String, String> login = c.query(q("12000", "1016", TradeServerState.DEMO_ACCOUNT, "1030", TradeServerState.DEMO_PASSWORD));
        assertTrue(login.get("21009"), ok(login));
        return login.get("1750");
    }

    @Test
    public void smsKeyRegistrationThenHandshake() throws Exception {
        Client c = new Client();
        String phone = "13700137000";
        assertTrue(ok(c.open(q("13028", "2002", phone, "1205", "13"))));
        String key = StandIns.trade.getState().commPassword(phone);
        assertFalse(c.handshake(phone, "wrong"));
        assertTrue(c.handshake(phone, key));
        c.close();
    }

    @Test
    public void oneKeyRegistrationWaitsForTheCarrierSms() throws Exception {
        Client c = new Client();
        Map<String, String> carrier = c.open(q("13048"));
        String token = carrier.get("1208");
        assertEquals(TradeServerState.SMS_NUMBER, carrier.get("2007"));
        assertFalse(ok(c.open(q("13050", "1208", token))));
        assertTrue(StandIns.trade.getState().receiveSms("13600136000", "dzh-8600-0-" + token + "-123456"));
        Map<String, String> reg = c.open(q("13050", "1208", token));
        assertTrue(ok(reg));
        assertEquals("13600136000", reg.get("2002"));
        StringBuilder pwd = new StringBuilder();
        String hex = reg.get("2007");
        for (int i = 0; i < hex.length() / 2; i++) {
            pwd.append(("123456".charAt(i % 6) - '0') ^ Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16));
        }
        assertEquals(StandIns.trade.getState().commPassword("13600136000"), pwd.toString());
        c.close();
    }

    @Test
    public void branchListAndLoginAndOrderAndCancel() throws Exception {
        Client c = new Client();
        Map<String, String> region = c.open(q("10004", "1205", "13", "1208", "0"));
        assertTrue(region.get("row.1208").startsWith("[YYB]"));
        String token = login(c);
        assertNotNull(token);
        Map<String, String> wrong = c.query(q("11104", "1750", "nope"));
        assertFalse(ok(wrong));
        Map<String, String> buy = c.query(q("11116", "1750", token, "1026", "0", "1036", "000001", "1041", "10.00", "1040", "200"));
        assertTrue(buy.get("21009"), ok(buy));
        String no = buy.get("row.1042");
        Map<String, String> open = c.query(q("11132", "1750", token));
        assertEquals(no, open.get("row.1042"));
        assertTrue(ok(c.query(q("11114", "1750", token, "1042", no))));
        assertFalse(ok(c.query(q("11114", "1750", token, "1042", no))));
        Map<String, String> holdings = c.query(q("11146", "1750", token));
        assertTrue(Integer.parseInt(holdings.get("rows")) >= 2);
        c.close();
    }

    /** A read holding one whole reply and the start of the next hands over the first; the next read completes the second. */
    @Test
    public void aReplyFollowedByPartOfTheNextIsKept() throws Exception {
        byte[] first = frame(15, "first".getBytes(StandardCharsets.UTF_8));
        byte[] second = frame(15, "second".getBytes(StandardCharsets.UTF_8));
        byte[] read = Arrays.copyOf(first, first.length + 24);
        System.arraycopy(second, 0, read, first.length, 24);
        Packet.clearPendingBytes();
        Packet[] got = Packet.decodePackets(read);
        assertNotNull(got);
        assertEquals("first", new String(got[0].getData(), StandardCharsets.UTF_8));
        got = Packet.decodePackets(Arrays.copyOfRange(second, 24, second.length));
        assertNotNull(got);
        assertEquals("second", new String(got[0].getData(), StandardCharsets.UTF_8));
    }
}
