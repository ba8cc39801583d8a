/*
 * A lazily created singleton that parses the framework's config XMLs on the first initConfig and
 * answers lookups from the parsers. The system, catalog, filter and address lookups call
 * ensureConfig first, so an early call initializes from JalvirexInitializer's context. Without a
 * context they return null, a default or an empty bean. Quote configs are parsed separately and on
 * demand: a socket type, a packet type or a server's functionConfig maps to an XML name whose
 * parser is cached in a concurrent map. Socket servers' addresses in use are set on the parsed
 * beans and, when asked, saved to preferences.
 */
package com.android.thinkive.framework.config;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.speed.BaseRouter;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.config.parse.CatalogXmlParser;
import com.android.thinkive.framework.config.parse.ConfigurationXmlParser;
import com.android.thinkive.framework.config.parse.BaseQuotationXmlParser;
import com.android.thinkive.framework.config.parse.FuturesConfigXmlParser;
import com.android.thinkive.framework.config.parse.HkConfigXmlParser;
import com.android.thinkive.framework.config.parse.HttpAddressParser;
import com.android.thinkive.framework.config.parse.IndexConfigXmlParser;
import com.android.thinkive.framework.config.parse.QuoteConfigXmlParser;
import com.android.thinkive.framework.config.parse.UniversalQuoteConfigXmlParser;
import com.android.thinkive.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.config.parse.SocketAddressParser;
import com.android.thinkive.framework.config.parse.WebViewFilterConfigParser;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's configuration: system items of tk_config.xml (configuration.xml), catalogs of
 * tk_catalog_config.xml and the H5 filter of webview_filter.xml, read once at the framework's start
 * (JalvirexInitializer.initialize) or on first use.
 */
public class ConfigManager {

    private static ConfigManager sInstance;

    private Context mContext;
    private ConfigurationXmlParser mConfigurationParser;
    private CatalogXmlParser mCatalogParser;
    private WebViewFilterConfigParser mWebViewFilterParser;
    private SocketAddressParser mSocketAddressParser;
    private HttpAddressParser mHttpAddressParser;
    /** Server name of socket_address.xml -> the server whose addresses it uses (its ref, else itself). */
    /** Parsed quote config XMLs by resource name (quotefunction, hkquotefunction, ... or a server's functionConfig). */
    private final ConcurrentHashMap<String, BaseQuotationXmlParser> mQuoteParsers = new ConcurrentHashMap<String, BaseQuotationXmlParser>();
    private final ConcurrentHashMap<String, String> mUrlName2RefMap = new ConcurrentHashMap<String, String>();

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /** Parses the config XMLs of the application (once per application). */
    public synchronized void initConfig(Context context) {
        // Returns at once for a null context or when this context was already parsed. A different
        // context re-parses all five XMLs, while cached quote parsers stay as they are.
        if (context == null || (mConfigurationParser != null && mContext == context)) {
            return;
        }
        mContext = context;
        // mConfigurationParser is assigned before the later parsers run. If one of them throws,
        // the same context later returns early, and the lookups for parsers still null give null
        // or empty results.
        mConfigurationParser = new ConfigurationXmlParser(context);
        mConfigurationParser.parseXml(null);
        mCatalogParser = new CatalogXmlParser(context);
        mCatalogParser.parseXml(null);
        mWebViewFilterParser = new WebViewFilterConfigParser(context);
        mWebViewFilterParser.parseXml(null);
        mSocketAddressParser = new SocketAddressParser(context);
        mSocketAddressParser.parseXml(null);
        mHttpAddressParser = new HttpAddressParser(context);
        mHttpAddressParser.parseXml(null);
    }

    /**
     * When the initializer has no context yet, initConfig returns without parsing and the next
     * lookup tries again.
     */
    private synchronized void ensureConfig() {
        if (mConfigurationParser == null) {
            initConfig(JalvirexInitializer.getInstance().getContext());
        }
    }

    public String getSystemConfigValue(String key) {
        ensureConfig();
        return mConfigurationParser == null ? null : mConfigurationParser.getSystemConfigValue(key);
    }

    public String getSystemConfigValue(String key, String defaultValue) {
        ensureConfig();
        return mConfigurationParser == null ? defaultValue : mConfigurationParser.getSystemConfigValue(key, defaultValue);
    }

    public String getItemConfigValue(String key) {
        ensureConfig();
        return mConfigurationParser == null ? null : mConfigurationParser.getItemConfigValue(key);
    }

    public CatalogBean getCatalogConfig(String catalogName, String itemName) {
        ensureConfig();
        return mCatalogParser == null ? null : mCatalogParser.getCatelogBean(catalogName, itemName);
    }

    public String getWebViewFilterConfigValue(String key) {
        ensureConfig();
        return mWebViewFilterParser == null ? null : mWebViewFilterParser.getWebViewFilterConfigValue(key);
    }

    public ArrayList<ModuleConfigBean> getWebViewFilterModuleConfig() {
        ensureConfig();
        // Without a parser each call gets a fresh empty list.
        return mWebViewFilterParser == null ? new ArrayList<ModuleConfigBean>()
                : mWebViewFilterParser.getWebViewFilterModuleConfig();
    }

    /** Records the server a socket_address.xml name refers to (empty ref: the name itself). */
    public void putUrlName2RefMap(String urlName, String ref) {
        if (urlName != null) {
            // ("B", "A") stores B→A, while ("B", "") or ("B", null) stores B→B. A null name is
            // ignored because ConcurrentHashMap takes no null keys or values.
            mUrlName2RefMap.put(urlName, ref == null || ref.length() == 0 ? urlName : ref);
        }
    }

    public String getRefFromUrlName(String urlName) {
        String ref = urlName == null ? null : mUrlName2RefMap.get(urlName);
        // An unknown name maps to itself, for example "C" gives "C", and null gives null.
        return ref == null ? urlName : ref;
    }

    public SocketAddressBean getSocketAddressBean() {
        ensureConfig();
        // The fallback bean is new on each call and is not kept.
        return mSocketAddressParser == null ? new SocketAddressBean() : mSocketAddressParser.getSocketAddressBean();
    }

    public HttpAddressBean getHttpAddressBean() {
        ensureConfig();
        return mHttpAddressParser == null ? new HttpAddressBean() : mHttpAddressParser.getHttpAddressBean();
    }

    /** The socket server of this name (through its ref), else the http server of the room in use. */
    public AddressConfigBean getAddressConfigBean(String urlName) {
        ensureConfig();
        // The http parser is asked only when no socket server has this name.
        AddressConfigBean bean = mSocketAddressParser == null ? null : mSocketAddressParser.getAddressConfigBean(urlName);
        if (bean == null && mHttpAddressParser != null) {
            bean = mHttpAddressParser.getAddressConfigBean(urlName);
        }
        return bean;
    }

    /** Sets the address a socket server uses; save also keeps it for the next start. */
    public void setSocketPriorityValue(String urlName, String priorityValue, boolean save) {
        // Does nothing when no server is found. The preference is written under the found bean's
        // own name, without the "time@@" prefix that getDiskPriorityValue also accepts.
        AddressConfigBean bean = getAddressConfigBean(urlName);
        if (bean != null) {
            bean.setPriorityValue(priorityValue);
            if (save) {
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
                        bean.getName() + BaseRouter.PRIORITY_KEY, priorityValue);
            }
        }
    }

    /** The quote config XML of a socket type: A quotes, HK quotes, indexes or futures. */
    private static String quoteXmlOf(SocketType socketType) {
        if (socketType == null) {
            return null;
        }
        // Socket types not listed map to null, so their field and function lookups return null.
        switch (socketType) {
            case A:
            case A_2:
                return "quotefunction";
            case HK:
            case HK_2:
                return "hkquotefunction";
            case INDEX:
                return "indexfunction";
            case BF:
            case BF_2:
            case BF_3:
                return "futuresfunction";
            default:
                return null;
        }
    }

    private static String quoteXmlOf(QuotationPacketType packetType) {
        if (packetType == null) {
            return null;
        }
        switch (packetType) {
            case A:
                return "quotefunction";
            case HK:
                return "hkquotefunction";
            case INDEX:
                return "indexfunction";
            case FUTURES:
                return "futuresfunction";
            default:
                return null;
        }
    }

    /** The parsed quote config of that XML (parsed on first use with the parser of its kind). */
    private BaseQuotationXmlParser quoteParser(String xmlName) {
        // A null or empty name, for example a server without functionConfig, gives no parser.
        if (xmlName == null || xmlName.length() == 0) {
            return null;
        }
        // The check and the later put are not one atomic step, so two threads can both parse the
        // same XML and the later put replaces the earlier one.
        BaseQuotationXmlParser parser = mQuoteParsers.get(xmlName);
        if (parser == null) {
            // Before initConfig has run, mContext is null and the initializer's context is used.
            Context context = mContext != null ? mContext : JalvirexInitializer.getInstance().getContext();
            if ("quotefunction".equals(xmlName)) {
                parser = new QuoteConfigXmlParser(context);
            } else if ("hkquotefunction".equals(xmlName)) {
                parser = new HkConfigXmlParser(context);
            } else if ("indexfunction".equals(xmlName)) {
                parser = new IndexConfigXmlParser(context);
            } else if ("futuresfunction".equals(xmlName)) {
                parser = new FuturesConfigXmlParser(context);
            } else {
                // Any other name, such as a server's own functionConfig, goes to the universal
                // parser.
                parser = new UniversalQuoteConfigXmlParser(context);
            }
            // A parse that throws caches nothing, so the next call tries again.
            parser.parseXml(xmlName);
            mQuoteParsers.put(xmlName, parser);
        }
        return parser;
    }

    /** The quote config named by the server's functionConfig (socket_address.xml), or null. */
    public QuotationConfigBean getQuotationConfigBean(String urlName) {
        AddressConfigBean bean = getAddressConfigBean(urlName);
        // The cache is keyed by XML name alone, so a server with functionConfig "quotefunction"
        // shares the parser that SocketType.A lookups use.
        BaseQuotationXmlParser parser = bean == null ? null : quoteParser(bean.getFunctionConfig());
        return parser == null ? null : parser.getQuotationConfigBean();
    }

    public FunctionBean getFunctionBean(String funcNo, String urlName) {
        QuotationConfigBean config = getQuotationConfigBean(urlName);
        return config == null ? null : config.getFunctionBean(funcNo);
    }

    public FunctionBean getFunctionBean(String funcNo, QuotationPacketType packetType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(packetType));
        return parser == null ? null : parser.getFunctionBean(funcNo);
    }

    public FunctionBean getFunctionBean(String funcNo, SocketType socketType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(socketType));
        return parser == null ? null : parser.getFunctionBean(funcNo);
    }

    /** The field of the server's own quote config in the named field group, or null. */
    public FieldBean getFieldsBean(String urlName, String fieldName, String fieldNo) {
        QuotationConfigBean config = getQuotationConfigBean(urlName);
        // A null fieldName returns null without any lookup.
        return config == null || fieldName == null ? null : config.getFieldsBean(fieldNo, fieldName);
    }

    public FieldBean getFieldBean(String fieldNo, QuotationPacketType packetType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(packetType));
        return parser == null ? null : parser.getFieldBean(fieldNo);
    }

    public FieldBean getFieldBean(String fieldNo, SocketType socketType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(socketType));
        return parser == null ? null : parser.getFieldBean(fieldNo);
    }

    /**
     * Uses the same cached parser as getFieldBean and asks it for a K field instead; the S and H
     * variants below work the same way.
     */
    public FieldBean getKFieldBean(String fieldNo, SocketType socketType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(socketType));
        return parser == null ? null : parser.getKFieldBean(fieldNo);
    }

    public FieldBean getSFieldBean(String fieldNo, QuotationPacketType packetType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(packetType));
        return parser == null ? null : parser.getSFieldBean(fieldNo);
    }

    public FieldBean getSFieldBean(String fieldNo, SocketType socketType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(socketType));
        return parser == null ? null : parser.getSFieldBean(fieldNo);
    }

    public FieldBean getHFieldBean(String fieldNo, QuotationPacketType packetType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(packetType));
        return parser == null ? null : parser.getHFieldBean(fieldNo);
    }

    public FieldBean getHFieldBean(String fieldNo, SocketType socketType) {
        BaseQuotationXmlParser parser = quoteParser(quoteXmlOf(socketType));
        return parser == null ? null : parser.getHFieldBean(fieldNo);
    }
}
