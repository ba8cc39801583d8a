/*
 * Stand-in (not part of the app) for the finance-radio (FM) server, registered into HttpServer
 * through register(); the app reaches it through R.string.FM_URL (http://127.0.0.1:18080/fm/):
 *  /fm/list.json   MusicHelper request type 1, read as com.pelnotra.model.MusicListResponse:
 *      {items:[{id, title, subtitle, lecturer, imageUrl, url, duration, upCount, upText, detail, intro,
 *      playUrl}], data:[{id, columnId, columnName, name, author, imageUrl, duration, publishTime, playUrl,
 *      summary, playCount, fileUrl, fileSize}]}. items are the programmes FMMain lists, each carrying
 *      its column's id and title; data are the programmes of every column (FinanceProgramFragment keeps
 *      those whose columnName is its column's title).
 *  /fm/play.json, /fm/search.json   requests type 0 (a programme was played) and 2 (downloaded):
 *      the query is counted and {"error":0} comes back.
 *  /fm/audio/<id>.wav   a short generated tone (16-bit mono PCM WAV), the programme's audio.
 *  /fm/image.png   a small generated picture (column and programme images).
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class FmHttpContent {

    /** Reports received (type 0 and 2), for tests. */
    public static final AtomicInteger plays = new AtomicInteger();
    public static final AtomicInteger downloads = new AtomicInteger();

    private static final String[][] COLUMNS = {
            // id, title, lecturer, intro
            {"101", "早盘速递", "王晨", "每个交易日开盘前，十分钟说清隔夜市场。\r\n周一至周五 8:30 更新。"},
            {"102", "财经夜话", "李想", "收盘后聊聊当天的热点板块与资金动向。\r\n周一至周五 20:00 更新。"},
    };

    private static final String[][] PROGRAMMES = {
            // id, column index, name, seconds
            {"1001", "0", "隔夜美股收涨 关注科技板块", "2"},
            {"1002", "0", "人民币汇率与北向资金", "2"},
            {"2001", "1", "今日热点：新能源回暖", "2"},
            {"2002", "1", "成交量放大意味着什么", "2"},
    };

    private FmHttpContent() {
    }

    /** Adds this file's paths to the HTTP stand-in. */
    public static void register(final HttpServer http) {
        http.register("/fm/list.json", e -> HttpServer.Reply.json(list(http.getBaseUrl())));
        http.register("/fm/play.json", e -> {
            plays.incrementAndGet();
            return HttpServer.Reply.json("{\"error\":0}");
        });
        http.register("/fm/search.json", e -> {
            downloads.incrementAndGet();
            return HttpServer.Reply.json("{\"error\":0}");
        });
        http.register("/fm/audio/", e -> new HttpServer.Reply(200, "audio/wav", wav(2)));
        http.register("/fm/image.png", e -> new HttpServer.Reply(200, "image/png", png()));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\"";
    }

    static String list(String base) {
        long now = System.currentTimeMillis();
        StringBuilder items = new StringBuilder();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < PROGRAMMES.length; i++) {
            String[] p = PROGRAMMES[i];
            String[] c = COLUMNS[Integer.parseInt(p[1])];
            String audio = base + "/fm/audio/" + p[0] + ".wav";
            String image = base + "/fm/image.png";
            if (i > 0) {
                items.append(',');
                data.append(',');
            }
            items.append("{\"id\":").append(c[0]).append(",\"title\":").append(quote(c[1]))
                    .append(",\"subtitle\":").append(quote(p[2])).append(",\"lecturer\":").append(quote(c[2]))
                    .append(",\"imageUrl\":").append(quote(image)).append(",\"url\":").append(quote(audio))
                    .append(",\"duration\":").append(quote(p[3])).append(",\"upCount\":").append(1200 + i * 9000)
                    .append(",\"upText\":\"赞\",\"detail\":").append(quote(p[2]))
                    .append(",\"intro\":").append(quote(c[3])).append(",\"playUrl\":").append(quote(audio)).append('}');
            data.append("{\"id\":").append(p[0]).append(",\"columnId\":").append(c[0])
                    .append(",\"columnName\":").append(quote(c[1])).append(",\"name\":").append(quote(p[2]))
                    .append(",\"author\":").append(quote(c[2])).append(",\"imageUrl\":").append(quote(image))
                    .append(",\"duration\":").append(quote(p[3]))
                    // the first programme of each column is an hour old ("new"), the other a day old
                    .append(",\"publishTime\":").append(now - (i % 2 == 0 ? 3600000L : 86400000L))
                    .append(",\"playUrl\":").append(quote(audio)).append(",\"summary\":").append(quote(p[2]))
                    .append(",\"playCount\":").append(300 + i * 50).append(",\"fileUrl\":").append(quote(audio))
                    .append(",\"fileSize\":").append(quote(String.valueOf(wav(Integer.parseInt(p[3])).length)))
                    .append('}');
        }
        return "{\"items\":[" + items + "],\"data\":[" + data + "]}";
    }

    /** seconds of a 440 Hz tone, 8 kHz mono 16-bit PCM, as a WAV file. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        int dataSize = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataSize);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1); // PCM
        writeShort(out, 1); // mono
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, dataSize);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    static byte[] png() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
