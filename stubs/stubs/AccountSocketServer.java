/*
 * Stand-in for the account-opening framework's business socket (the TK service bus of
 * socket_address.xml, server SOCKET_ZHYW_URL), for local runs and tests (not part of the app).
 * Plain java.net plus org.json.
 *
 * Protocol (as written by com.android.thinkive.framework.network.packet.* and read by the packet
 * handlers and ConnectSuccessState): every packet starts with a 2-byte flag.
 *   "TH" + 12 zero bytes             heart; answered with the same
 *   "TK" + msgType u32 + origLen u32 + len u32 + body      (12-byte header)
 *        msgType 98: speed probe -> answered msgType 99 with body SLB_RATIO
 *        msgType 5 : random-number check, JSON {clientRandNum,key,vityifyMode} -> answered msgType 5
 *                    with clientRandNum (space-padded to 16) AES/ECB/NoPadding under key; from then
 *                    on bodies are AES/ECB/PKCS5 under key
 *   "TK" + msgType u32 + origLen u32 + len u32 + funcNo u32 + flowNo u32 + 0 u32 + body
 *        msgType 1 (plain) or 2 (zlib): a request, JSON {"header":{..},"param":{..}}; answered
 *        with the same 24-byte header (responseCode 0) and the JSON answer of the function
 * All numbers little-endian. Functions: FUNCTIONS.put(funcNo, function) (1108001 upgrade
 * information and 1108018 server command are there by default); an unknown funcNo is answered with
 * error_no -999.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AccountSocketServer {

    /** SLBRatio the speed probe answers. */
    public static final String SLB_RATIO = "100";

    /** The functions served, by funcNo: request param (JSON text) -> JSON answer. */
    public static final Map<Integer, Function<String, String>> FUNCTIONS = new ConcurrentHashMap<Integer, Function<String, String>>();

    /** The last request param (JSON text) received per funcNo (tests read them). */
    public static final Map<Integer, String> LAST_PARAMS = new ConcurrentHashMap<Integer, String>();

    /**
     * Upgrade offered by 1108001 (nothing while upgradeVersionCode is 0): version, H5 package (isH5 1)
     * or apk, update_flag (0 tip, 1 force, 2 silent) and the package url (the HTTP stand-in's
     * /account/upgrade/m.zip once AccountServer is registered).
     */
    public static volatile int upgradeVersionCode;
    public static volatile String upgradeVersionName = "";
    public static volatile int upgradeIsH5 = 1;
    public static volatile int upgradeFlag = 2;
    public static volatile String upgradeUrl = "";
    public static volatile String upgradeDescription = "";

    private final ServerSocket serverSocket;

    public AccountSocketServer(String host, int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        FUNCTIONS.putIfAbsent(1108001, AccountSocketServer::upgradeInfo);
        FUNCTIONS.putIfAbsent(1108018, param -> answer(new JSONArray()));
    }

    /** Answer of the upgrade check. */
    private static String upgradeInfo(String param) {
        JSONArray results = new JSONArray();
        if (upgradeVersionCode > 0) {
            try {
                JSONObject row = new JSONObject();
                row.put("version_code", upgradeVersionCode);
                row.put("version_name", upgradeVersionName);
                row.put("description", upgradeDescription);
                row.put("soft_name", "account");
                row.put("soft_no", "1");
                row.put("md_update_num", "0");
                row.put("isH5", upgradeIsH5);
                row.put("update_flag", upgradeFlag);
                row.put("download_url", upgradeUrl);
                results.put(row);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return answer(results);
    }

    public static String answer(JSONArray results) {
        return "{\"error_no\":\"0\",\"error_info\":\"\",\"results\":" + results + "}";
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread c = new Thread(() -> serve(socket), "account-socket-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "account-socket-server");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static byte[] aes(int mode, String transformation, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && inflater.needsInput()) {
                break;
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private void serve(Socket socket) {
        String key = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] flag = new byte[2];
            while (true) {
                in.readFully(flag);
                String f = new String(flag, StandardCharsets.US_ASCII);
                if ("TH".equals(f)) {
                    byte[] rest = new byte[12];
                    in.readFully(rest);
                    byte[] heart = new byte[14];
                    heart[0] = 'T';
                    heart[1] = 'H';
                    synchronized (out) {
                        out.write(heart);
                        out.flush();
                    }
                    continue;
                }
                int msgType = readInt(in);
                int origLen = readInt(in);
                int len = readInt(in);
                if (msgType == 98 || msgType == 5) {
                    byte[] body = new byte[len];
                    in.readFully(body);
                    byte[] replyBody;
                    int replyType;
                    if (msgType == 98) {
                        replyType = 99;
                        replyBody = SLB_RATIO.getBytes(StandardCharsets.UTF_8);
                    } else {
                        JSONObject verify = new JSONObject(new String(body, StandardCharsets.UTF_8));
                        key = verify.getString("key");
                        StringBuilder rand = new StringBuilder(verify.getString("clientRandNum"));
                        while (rand.length() % 16 != 0) {
                            rand.append(' ');
                        }
                        replyType = 5;
                        replyBody = aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding",
                                rand.toString().getBytes(StandardCharsets.UTF_8), key);
                    }
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    reply.write('T');
                    reply.write('K');
                    writeInt(reply, replyType);
                    writeInt(reply, replyBody.length);
                    writeInt(reply, replyBody.length);
                    reply.write(replyBody);
                    synchronized (out) {
                        out.write(reply.toByteArray());
                        out.flush();
                    }
                    continue;
                }
                int funcNo = readInt(in);
                int flowNo = readInt(in);
                readInt(in);
                byte[] body = new byte[len];
                in.readFully(body);
                if (key != null) {
                    body = aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", body, key);
                }
                if (msgType == 2) {
                    body = inflate(body);
                }
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject param = request.optJSONObject("param");
                if (param == null) {
                    param = new JSONObject();
                }
                LAST_PARAMS.put(funcNo, param.toString());
                Function<String, String> function = FUNCTIONS.get(funcNo);
                String answer = function == null
                        ? "{\"error_no\":\"-999\",\"error_info\":\"unknown funcNo " + funcNo + "\",\"results\":[]}"
                        : function.apply(param.toString());
                byte[] answerBytes = answer.getBytes(StandardCharsets.UTF_8);
                byte[] sent = key == null ? answerBytes : aes(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", answerBytes, key);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write('T');
                reply.write('K');
                writeInt(reply, 1);
                writeInt(reply, answerBytes.length);
                writeInt(reply, sent.length);
                writeInt(reply, funcNo);
                writeInt(reply, flowNo);
                writeInt(reply, 0);
                reply.write(sent);
                synchronized (out) {
                    out.write(reply.toByteArray());
                    out.flush();
                }
            }
        } catch (Exception e) {
            // client gone or bad packet: drop the connection
        }
    }
}
