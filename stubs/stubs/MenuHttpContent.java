/*
 * Stand-in content of the side menu (SettingFragment), for local runs and tests (not part of the app): the
 * customer-service number the app reads from R.string.FUNCTIONAL_KFRX (/config/kfrx.json: [{phone:[...]}]) and
 * the broker's pages its entries open (R.string.BusinessOutletsUrl, CommonProblemUrl, CompanyProfileUrl,
 * ImportantNoticeUrl, OnlineServiceUrl, RiskWarningUrl: /pages/<name>.html). Registered on the HTTP stand-in.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class MenuHttpContent {

    /** The customer-service number the stand-in gives. */
    public static final String SERVICE_PHONE = "4008880000";

    private static final Map<String, String> PAGES = new HashMap<String, String>();

    static {
        PAGES.put("business_outlets", "营业网点");
        PAGES.put("common_problem", "常见问题");
        PAGES.put("company_profile", "公司简介");
        PAGES.put("important_notice", "重要公告");
        PAGES.put("online_service", "在线咨询");
        PAGES.put("risk_warning", "风险提示");
    }

    private MenuHttpContent() {
    }

    public static void register(HttpServer http) {
        http.register("/config/kfrx.json", e -> HttpServer.Reply.json("[{\"phone\":[\"" + SERVICE_PHONE + "\"]}]"));
        http.register("/pages/", e -> {
            String path = e.getRequestURI().getPath();
            String title = PAGES.get(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
            if (title == null) {
                return new HttpServer.Reply(404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
            }
            return new HttpServer.Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h3>" + title + "</h3><p>本地测试页面：" + title + "。</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });
    }
}
