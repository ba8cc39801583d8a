/*
 * Parses server address XML held in a string into ServerAddressBean objects, one per Servers
 * element, each listing a ServerSiteBean for every Server child. The beans are kept in an
 * insertion-ordered map keyed by server id. parseXML strips line breaks, tabs and a leading
 * comment, then walks the pull events; getServerAddressUpdateBean reads the map and putRefServer
 * writes to it directly. Storing an existing key replaces its value.
 */
package com.android.thinkive.framework.config.parse;

import com.android.thinkive.framework.site.ServerAddressBean;
import com.android.thinkive.framework.site.ServerSiteBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerAddressUpdateParser {

    private LinkedHashMap<String, ServerAddressBean> mAddressBeanHashMap = new LinkedHashMap<>();

    public ServerAddressBean getServerAddressUpdateBean(String serverId){

        return mAddressBeanHashMap.get(serverId);
    }

    /**
     * 去除字符串中的回车,换行,制表符
     *
     * @param sxml 字符串
     * @return String 去除字符后的字符串
     */
    private static String replaceBlank(String sxml) {
        String dest = "";
        if (sxml != null) {
            // Matches a run of whitespace ending in a tab, a lone \r or a lone \n; plain spaces
            // not followed by a tab are kept.
            Pattern p = Pattern.compile("\\s{1,}\t|\r|\n");
            // A line break or indent before an attribute becomes one space, so it stays apart from the tag name.
            dest = sxml.replaceAll("(?<=[^>\\s])(?:\\s{1,}\t|\r|\n)+(?=[\\w:.-]+\\s*=)", " ");
            // Example: "<Servers>" then CR LF then "<Server" then LF then "ip=" becomes
            // "<Servers><Server ip=". The break before ip= became a space in the step above, and
            // the one after > is removed here.
            Matcher m = p.matcher(dest);
            dest = m.replaceAll("");
        }
        return dest;
    }

    public void parseXML(String sxml) {

        try {
            ServerAddressBean serverAddressUpdateBean = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();

            sxml = replaceBlank(sxml);

            //以注释开头时会导致无法正常解析,去掉开头的第一个注释块
            int index = sxml.indexOf("<!--");
            // Only a comment at the very start is cut. String.replace then drops every occurrence
            // of that text; if there is no -->, markIndex is -1 + 3 = 2 and every "<!" is removed.
            if (index == 0) {
                int markIndex = sxml.indexOf("-->") + "-->".length();
                String retainBody = sxml.substring(0, markIndex);
                sxml = sxml.replace(retainBody, "");
            }

            xmlPullParser.setInput(new StringReader(sxml));

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, hence the null check under START_TAG.
                String tag = xmlPullParser.getName();
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (tag == null) {
                            break;
                        }

                        // The current bean is not cleared at its end tag. A Server after a closed
                        // Servers is therefore added to that earlier bean, and a Server before any
                        // Servers is dropped.
                        if ("Servers".equals(tag)) {
                            serverAddressUpdateBean = new ServerAddressBean();
                            serverAddressUpdateBean.setServerSiteBeans(new ArrayList<ServerSiteBean>());

                            String id = xmlPullParser.getAttributeValue(null, "id");
                            serverAddressUpdateBean.setServerId(id);

                            String description = xmlPullParser.getAttributeValue(null, "description");
                            serverAddressUpdateBean.setDescription(description);
                        } else if ("Server".equals(tag)) {
                            ServerSiteBean serverSiteBean = new ServerSiteBean();

                            String name = xmlPullParser.getAttributeValue(null, "name");
                            serverSiteBean.setName(name);

                            String ip = xmlPullParser.getAttributeValue(null, "ip");
                            serverSiteBean.setIp(ip);

                            String port = xmlPullParser.getAttributeValue(null, "port");
                            serverSiteBean.setPort(port);

                            String pushPort = xmlPullParser.getAttributeValue(null, "pushPort");
                            serverSiteBean.setPushPort(pushPort);

                            // 获取多证券id
                            String companyId = xmlPullParser.getAttributeValue(null, "companyId");
                            serverSiteBean.setCompanyId(companyId);
                            if (null != serverAddressUpdateBean) {
                                serverAddressUpdateBean.addServerSiteBean(serverSiteBean);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("Servers".equals(xmlPullParser.getName())) {
                            // A Servers without an id is stored under the null key, and a repeated
                            // id replaces the earlier bean.
                            mAddressBeanHashMap.put(serverAddressUpdateBean.getServerId(),serverAddressUpdateBean);
                        } else if ("Server".equals(xmlPullParser.getName())) {

                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is chosen by the caller and need not match the bean's own server id.
     */
    public void putRefServer(String serverId, ServerAddressBean serverAddressBean) {
        mAddressBeanHashMap.put(serverId, serverAddressBean);
    }

}
