/*
 * Stand-in (not part of the app): the JSON the quote screens fetch from the HTTP stand-in, registered into
 * HttpServer through register():
 *  /config/functional_app_list.json  the more-functions grid (MoreFunctionFragment): one array holding
 *      {header:{error, vs}, data:{"行情资讯":[...], "交易功能":[...]}}, each entry with compversion, sgamer,
 *      funname, linkurl, imgurl, linktype, funid.
 *  /bulletin/bulletin_board.json  the bulletin list (BulletinListFragment): one array holding
 *      {data:[{title, otime, url}]}; each bulletin links to the stand-in's notice page.
 */
package stubs;

public final class QuoteHttpContent {

    private QuoteHttpContent() {
    }

    /** Adds this file's paths to the HTTP stand-in. */
    public static void register(final HttpServer http) {
        http.register("/config/functional_app_list.json", e -> HttpServer.Reply.json(functionList(http.getBaseUrl())));
        http.register("/bulletin/bulletin_board.json", e -> HttpServer.Reply.json(bulletins(http.getBaseUrl())));
    }

    private static String function(String funid, String name, String link, String linkType, String base) {
        return "{\"compversion\":\"1\",\"sgamer\":\"0\",\"funname\":\"" + name + "\",\"linkurl\":\"" + link
                + "\",\"imgurl\":\"" + base + "/ads/" + funid + ".png\",\"linktype\":\"" + linkType + "\",\"funid\":\""
                + funid + "\"}";
    }

    static String functionList(String base) {
        return "[{\"header\":{\"error\":\"0\",\"vs\":\"1\"},\"data\":{"
                + "\"行情资讯\":[" + function("1001", "自选股", "", "0", base) + "," + function("1002", "行情", "", "0", base)
                + "," + function("1003", "资讯", "", "0", base) + "],"
                + "\"交易功能\":[" + function("2001", "交易", "", "0", base) + "," + function("2002", "公告",
                base + "/notice.html", "1", base) + "]}}]";
    }

    static String bulletins(String base) {
        return "[{\"data\":["
                + "{\"title\":\"系统升级公告\",\"otime\":\"2026-12-01 09:00:00\",\"url\":\"" + base + "/notice.html\"},"
                + "{\"title\":\"交易时间提示\",\"otime\":\"2026-12-10 08:30:00\",\"url\":\"" + base + "/notice.html\"}"
                + "]}]";
    }
}
