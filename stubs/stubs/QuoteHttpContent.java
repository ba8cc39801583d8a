/*
 * Stand-in (not part of the app): the JSON the quote screens fetch from the HTTP stand-in, registered into
 * HttpServer through register():
 *  /config/functional_app_list.json  the more-functions grid (MoreFunctionFragment): one array holding
 *      {header:{error, vs}, data:{"行情资讯":[...], "交易功能":[...]}}, each entry with compversion, sgamer,
 *      funname, linkurl, imgurl, linktype ("" a web link, opened at linkurl; "0" a native function,
 *      opened by funid), funid.
 *      The same file is the home page's config (HomeFragment): data also holds columnMap (the home
 *      function grid, the same entries) and newsMap {type, name, url} (type 0: no news block).
 *  /config/sanban_cyb.json, /config/sanban_cfg.json  the 三板 configs (SanbanManager, resources SANBAN_CYB and
 *      SANBAN_CFG): one array holding {data:{xsblm, xsbzs, cyblm, cybzs, jjxq8600, jjxqdzh}} (menu entries
 *      "name&url", index codes, the LOF dialog's fund material: the trade stand-in's fund detail page) and
 *      {data:{sbcfg, kcblm, kcbzs}} (one 三板 code, no STAR menu, the STAR index 科创50).
 *  /config/bulletin_board.json  the bulletin list (BulletinListFragment, HomeFragment; resource
 *      BULLETIN_BOARD): one array holding {data:[{title, otime, url}]}; each bulletin links to the
 *      stand-in's notice page.
 *  /market/...  the market menu (MarketStockFragment, AppConfig.getMarketMenuUrl, whatever the flag
 *      suffix): {header:{error:"0", vs}, data:{indexdb:[{name, type, id, countid, menuflag, urlPath}]}};
 *      type "1" entries are native pages chosen by name (MarketManager); the last with id 1 (综合) is the
 *      tab shown first, the others' ids are the 2990 lists their pages rank; type "2" entries are web
 *      pages at urlPath (MarketBrowserFragment): 专题, /market/topic.html, which counts the times it was served.
 *  /news/news_title*.json  the news tab's sub-tabs (NewsListRight, NewsTitleVo):
 *      [{header:{vs}, data:[{navigationname, navigationtype, linkurl, countid, menuflag}]}].
 *  /news/detail/<id>.json  one article (NewsDetailInfo): {data:{title, otime, source, content}}.
 *  /news/home_news.json  the home page's news block (HomeFragment, newsMap type 1): [{header:{"":vs},
 *      data:{"":{name, moreurl, header:[], data:[entries]}}}], the 要闻 list's entries under the key "" that
 *      HomeFragment reads.
 *  /news/<list>.json  one news list (NewsListFragment, KxNewsVo): {header:{bigImgNews:[]},
 *      data:[{id, title, summary, img, url, otime, source, resType, type, views, countid}]}; the
 *      entries are generated from the list name, each linking to its detail file.
 *  /wap/data/ipad/stock/<SH>/<00>/<600000>/list/<page>.json  one stock's news (R.string.URL_STOCK_NEWS,
 *      StockNewsVo): {error:0, data:{lastPage, types:{n:"[kind]"}, news:[{id, title, summary, img, otime,
 *      source, type, url}]}}, three entries titled with the stock's name from the quote stand-in's market.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class QuoteHttpContent {

    /** Times the market menu's web page (专题) was served. */
    static final AtomicInteger topicLoads = new AtomicInteger();

    private QuoteHttpContent() {
    }

    /** Adds this file's paths to the HTTP stand-in. */
    public static void register(final HttpServer http) {
        http.register("/config/functional_app_list.json", e -> HttpServer.Reply.json(functionList(http.getBaseUrl())));
        http.register("/config/bulletin_board.json", e -> HttpServer.Reply.json(bulletins(http.getBaseUrl())));
        http.register("/config/sanban_cyb.json", e -> HttpServer.Reply.json(sanbanCyb(http.getBaseUrl())));
        http.register("/config/sanban_cfg.json", e -> HttpServer.Reply.json(SANBAN_CFG));
        http.register("/market/", e -> HttpServer.Reply.json(marketMenu(http.getBaseUrl())));
        http.register("/market/topic.html", e -> new HttpServer.Reply(200, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"><title>专题</title></head><body><h3>专题</h3><p>本地测试页面：第 "
                        + topicLoads.incrementAndGet() + " 次加载。</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        http.register("/news/", e -> HttpServer.Reply.json(news(http.getBaseUrl(), e.getRequestURI().getPath())));
        http.register("/wap/data/ipad/stock/", e -> HttpServer.Reply.json(stockNews(http.getBaseUrl(),
                e.getRequestURI().getPath().split("/"))));
    }

    /** path: "", wap, data, ipad, stock, market, last two digits, digits, list, page.json. */
    static String stockNews(String base, String[] path) {
        String code = path[5] + path[7];
        DispatchServer.Stock stock = StandIns.dispatch == null ? null : StandIns.dispatch.stock(code);
        String name = stock == null ? code : stock.name;
        StringBuilder b = new StringBuilder("{\"error\":0,\"data\":{\"lastPage\":\"1\",\"types\":"
                + "{\"3\":\"[公司新闻]\",\"4\":\"[公司公告]\"},\"news\":[");
        for (int i = 1; i <= 3; i++) {
            String id = code + "-" + i;
            b.append(i == 1 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"title\":\"").append(name)
                    .append("：本地资讯 ").append(i).append("\",\"summary\":\"").append(name).append("（").append(code)
                    .append("）的本地测试资讯\",\"img\":\"\",\"otime\":\"2026-12-16 1").append(i)
                    .append(String.format(":%02d", Math.abs(code.hashCode()) % 60)).append(":00\",\"source\":\"本地测试\","
                    + "\"type\":").append(3 + i % 2).append(",\"url\":\"").append(base).append("/news/detail/")
                    .append(id).append(".json\"}");
        }
        return b.append("]}}").toString();
    }

    private static String function(String funid, String name, String link, String linkType, String base) {
        return "{\"compversion\":\"1\",\"sgamer\":\"0\",\"funname\":\"" + name + "\",\"linkurl\":\"" + link
                + "\",\"imgurl\":\"" + base + "/ads/" + funid + ".png\",\"linktype\":\"" + linkType + "\",\"funid\":\""
                + funid + "\"}";
    }

    static String functionList(String base) {
        String market = function("1001", "自选股", "", "0", base) + "," + function("1002", "行情", "", "0", base)
                + "," + function("1003", "资讯", "", "0", base) + "," + function("1004", "财经FM", "", "0", base);
        String trade = function("2001", "交易", "", "0", base) + "," + function("2002", "公告",
                base + "/notice.html", "", base);
        return "[{\"header\":{\"error\":\"0\",\"vs\":\"1\"},\"data\":{"
                + "\"行情资讯\":[" + market + "]," + "\"交易功能\":[" + trade + "],"
                + "\"columnMap\":[" + market + "," + trade + "],"
                + "\"newsMap\":{\"type\":1,\"name\":\"资讯\",\"url\":\"" + base + "/news/home_news.json\"}}}]";
    }

    static String bulletins(String base) {
        return "[{\"data\":["
                + "{\"title\":\"系统升级公告\",\"otime\":\"2026-12-01 09:00:00\",\"url\":\"" + base + "/notice.html\"},"
                + "{\"title\":\"交易时间提示\",\"otime\":\"2026-12-10 08:30:00\",\"url\":\"" + base + "/notice.html\"}"
                + "]}]";
    }

    /** The NEEQ (新三板) and ChiNext (创业板) menus and index codes: info is "name&url" or a code. */
    static String sanbanCyb(String base) {
        String page = "&" + base + "/notice.html";
        return "[{\"data\":{\"xsblm\":[{\"flag_id\":\"xsbsg\",\"info\":\"三板发行" + page + "\"},"
                + "{\"flag_id\":\"xsbyy\",\"info\":\"三板要约" + page + "\"},"
                + "{\"flag_id\":\"xsbzf\",\"info\":\"增发股票" + page + "\"}],"
                + "\"xsbzs\":[{\"flag_id\":\"zs\",\"info\":\"SO899002\"},{\"flag_id\":\"zs\",\"info\":\"SO899001\"}],"
                + "\"cyblm\":[],\"cybzs\":[{\"flag_id\":\"cybz\",\"info\":\"SZ399006\"}],"
                + "\"jjxq8600\":[{\"flag_id\":\"jjxq\",\"title\":\"《基金产品详情》\",\"iscode\":\"1\",\"info\":\"" + base
                + "/fund/detail.html?NOBACK=y&fundcode=\"}],\"jjxqdzh\":[]}}]";
    }

    /**
     * The 三板 code of flag 899001 (139, SanbanManager's own default; the app keeps the config only when
     * sbcfg has entries), no STAR-market (科创板) menu, and the STAR index code (科创50).
     */
    static final String SANBAN_CFG = "[{\"data\":{\"sbcfg\":[{\"flag_id\":\"899001\",\"info\":\"139\"}],\"kcblm\":[],"
            + "\"kcbzs\":[{\"flag_id\":\"kcbz\",\"info\":\"SH000688\"}]}}]";

    private static String menuItem(String name, String type, int id, int countid, String url) {
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"id\":" + id + ",\"countid\":" + countid
                + ",\"menuflag\":\"0\",\"urlPath\":\"" + url + "\",\"urlSpecificPath\":\"\"}";
    }

    static String marketMenu(String base) {
        return "{\"header\":{\"error\":\"0\",\"vs\":\"1\"},\"data\":{\"indexdb\":["
                + menuItem("综合", "1", 1, 1246, "") + "," + menuItem("沪深", "1", 200, 1246, "") + ","
                + menuItem("板块", "1", 203, 1384, "") + "," + menuItem("指数", "1", 0, 20000, "") + ","
                + menuItem("港股", "1", 201, 1247, "") + "," + menuItem("科创板", "1", 202, 1251, "") + ","
                + menuItem("创业板", "1", 25, 1252, "") + ","
                + menuItem("专题", "2", 0, 1253, base + "/market/topic.html") + ","
                + menuItem("更多", "1", 0, 1250, "") + "]}}";
    }

    private static final String[][] NEWS_TABS = { { "要闻", "yaowen" }, { "公司", "gongsi" }, { "研报", "yanbao" } };

    static String news(String base, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        if (name.startsWith("news_title")) {
            StringBuilder b = new StringBuilder("[{\"header\":{\"vs\":\"1\"},\"data\":[");
            for (int i = 0; i < NEWS_TABS.length; i++) {
                b.append(i == 0 ? "" : ",").append("{\"navigationname\":\"").append(NEWS_TABS[i][0])
                        .append("\",\"navigationtype\":1,\"linkurl\":\"").append(base).append("/news/")
                        .append(NEWS_TABS[i][1]).append(".json\",\"countid\":").append(20100 + i)
                        .append(",\"menuflag\":0}");
            }
            return b.append("]}]").toString();
        }
        if (path.contains("/news/detail/")) {
            return "{\"data\":{\"title\":\"本地资讯 " + name + "\",\"otime\":\"2026-12-16 09:30:00\","
                    + "\"source\":\"本地测试\",\"content\":\"<p>这是本地测试服务提供的资讯正文（" + name
                    + "），不构成投资建议。</p>\"}}";
        }
        if (name.equals("home_news")) {
            // HomeFragment reads the header and its column under the key "" (HomeFragment.showViewpoints).
            return "[{\"header\":{\"\":\"1\"},\"data\":{\"\":{\"name\":\"" + NEWS_TABS[0][0] + "\",\"moreurl\":\""
                    + base + "/news/" + NEWS_TABS[0][1] + ".json\",\"header\":[],\"data\":" + entries(base, NEWS_TABS[0][1])
                    + "}}}]";
        }
        return "{\"header\":{\"bigImgNews\":[]},\"data\":" + entries(base, name) + "}";
    }

    /** The entries of the news list with this name, each linking to its detail file. */
    private static String entries(String base, String name) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 1; i <= 5; i++) {
            String id = name + "-" + i;
            b.append(i == 1 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"title\":\"").append(name)
                    .append(" 资讯 ").append(i).append("\",\"summary\":\"本地测试资讯摘要 ").append(i)
                    .append("\",\"img\":\"\",\"url\":\"").append(base).append("/news/detail/").append(id)
                    .append(".json\",\"otime\":\"2026-12-16 09:").append(10 + i).append(":00\",\"source\":\"本地测试\",")
                    .append("\"resType\":\"\",\"type\":\"1\",\"views\":\"").append(i * 100).append("\",\"countid\":")
                    .append(20100 + i).append("}");
        }
        return b.append("]").toString();
    }
}
