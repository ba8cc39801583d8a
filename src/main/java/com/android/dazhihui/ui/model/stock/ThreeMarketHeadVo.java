/*
 * Turns a JSON configuration payload into a tree of plain beans: ThreeMarketHeadVo holds a
 * DataBean and a HeaderBean, and each of those holds nested beans and lists of beans. Gson fills
 * every level by reflection on the private fields, so each field name (or its @SerializedName
 * value) is the JSON key it reads, and the getters and setters serve only other code. Every bean
 * repeats four static parsers: one object from the whole string, a list from the whole string, and
 * two keyed forms that first open the string with org.json, take the member under key as text and
 * hand that text to Gson. A keyed lookup that fails prints a stack trace and yields null for a
 * single object or a new empty ArrayList for a list. No parser keeps state between calls; each
 * builds its own Gson instance.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root bean. Gson fills the two fields from the top-level keys "data" and "header" and skips any
 * other key. A key that is missing or JSON null leaves its field null, so code that walks
 * getData() or getHeader() must check for null first.
 */
public class ThreeMarketHeadVo {

    /**
     * Built from the "data" member, which holds the menu lists, the module beans and the URL
     * table.
     */
    private DataBean data;
    /**
     * Built from the "header" member, which is mostly flat int and String settings.
     */
    private HeaderBean header;

    /**
     * Reads str as one root object. Gson returns null for a null or empty str instead of throwing.
     * It throws its unchecked JsonSyntaxException for text that is not JSON of this shape, such as
     * a top-level array.
     */
    public static ThreeMarketHeadVo objectFromData(String str) {

        return new Gson().fromJson(str, ThreeMarketHeadVo.class);
    }

    /**
     * Keyed form: the value under key is taken as text and parsed a second time. For str
     * {"resp":"{\"data\":{}}"} and key "resp", the result has a DataBean whose fields are all null
     * or 0, and a null header.
     */
    public static ThreeMarketHeadVo objectFromData(String str, String key) {

        try {
            // Throws JSONException when str is not a JSON object; that case and a missing key are
            // the failures the catch handles.
            JSONObject jsonObject = new JSONObject(str);

            // Gson errors on the extracted text are unchecked and pass straight through the catch,
            // which names only JSONException.
            return new Gson().fromJson(jsonObject.getString(key), ThreeMarketHeadVo.class);
        } catch (JSONException e) {
            // The failure is only printed; the caller gets the null below with no hint of which
            // step failed.
            e.printStackTrace();
        }
        // Null on failure, unlike the list variants, which fall back to an empty list.
        return null;
    }

    /**
     * Reads str as a JSON array of roots; "[{},{"data":null}]" gives two roots, each with null
     * data and null header. A null or empty str gives null, not an empty list.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String str) {

        // The anonymous subclass keeps the element type ArrayList<ThreeMarketHeadVo> at runtime.
        // Given only a raw List, Gson would fill the list with its own map objects instead of this
        // class.
        Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>() {
        }.getType();

        // Gson creates the ArrayList itself, so the returned list is mutable and the caller may
        // add to it.
        return new Gson().fromJson(str, listType);
    }

    /**
     * Keyed list form: the text under key must itself be a JSON array. For example,
     * {"list":"[{}]"} with key "list" gives one root whose fields are both null.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On org.json failure a fresh empty ArrayList comes back, so a missing key and an empty
        // array look alike to the caller. The raw ArrayList compiles only with an unchecked
        // warning.
        return new ArrayList();
    }

    /**
     * Returns the stored instance, not a copy; edits made through it change this root.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the whole data subtree; null is stored as given.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Null when the payload had no "header" key or held JSON null there.
     */
    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    /**
     * Bean for the "data" member: four members are single nested objects and the rest are lists.
     * Gson builds each List field as an ArrayList. Elements of bean-typed lists are built from
     * their own class, List<String> elements stay text, and List<?> elements come through as plain
     * JSON values. The class is static, so Gson can build it through the implicit no-arg
     * constructor without an outer instance.
     */
    public static class DataBean {

        /**
         * From "gubaModular"; null when that key is absent.
         */
        private GubaModularBean gubaModular;
        private HysModularBean hysModular;
        /**
         * An object here, while HeaderBean declares a String field of the same name. Each is read
         * at its own level, so the JSON under the two keys must have different shapes.
         */
        private DomainUrlBean domainUrl;
        /**
         * From "listenCloud"; its "switch" key depends on the rename in ListenCloudBean.
         */
        private ListenCloudBean listenCloud;
        /**
         * From "topMenu"; each element is a TopMenuBean with type, imagepath, menuname, callurl
         * and countid.
         */
        private List<TopMenuBean> topMenu;
        private List<OwnerUserBean> ownerUser;
        private List<HsMarketBean> hsMarket;
        /**
         * ConfigBean entries also carry imageWhite, which the other menu beans lack.
         */
        private List<ConfigBean> config;
        private List<KcMarketBean> kcMarket;
        private List<HjMarketBean> hjMarket;
        /**
         * Plain strings; a numeric element such as 5 is kept as the text "5", since Gson's String
         * reading accepts numbers.
         */
        private List<String> hjIndexMark;
        private List<XsbMarketBean> xsbMarket;
        private List<String> xsbIndexMark;
        /**
         * No element class is given, so Gson produces Strings, Doubles, Booleans, maps or lists;
         * [1,2] arrives as [1.0, 2.0].
         */
        private List<?> kcIndexMark;
        /**
         * Entries use an int id in place of imagepath.
         */
        private List<PersonalMenuBean> personalMenu;
        /**
         * Same untyped rule: an element 3 comes back as the Double 3.0, and casting it to Integer
         * throws ClassCastException.
         */
        private List<?> indexNum;
        /**
         * Strings, like hjIndexMark and xsbIndexMark, while kcIndexMark is untyped.
         */
        private List<String> engIndexMark;
        /**
         * Entries add dicType and menutype to the usual five menu fields.
         */
        private List<GroupMenuBean> groupMenu;
        private List<AgTradeMenuBean> agTradeMenu;
        private List<GmyTradeMenuBean> gmyTradeMenu;
        /**
         * Entries hold only id, menuname and callurl.
         */
        private List<NewPersonalBean> newPersonal;
        /**
         * Entries pair an int id with a groupName string.
         */
        private List<GroupImBean> groupIm;
        /**
         * Entries hold id, bName and bUrl. Gson matches those exact spellings as keys, so a JSON
         * key "BName" would not fill bName.
         */
        private List<ButtonConfBean> buttonConf;


        /**
         * Reads str as a bare data object with no root wrapper around it.
         */
        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        /**
         * Keyed form: for {"data":"{\"topMenu\":[]}"} and key "data", the result has an empty
         * topMenu and every other field null.
         */
        public static DataBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null when str is not a JSON object or key is absent.
            return null;
        }

        /**
         * Array form: each element of the JSON array becomes its own DataBean, and [] gives an
         * empty list.
         */
        public static List<DataBean> arrayDataBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<DataBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Keyed array form with the same empty-list fallback as the root's, so callers can iterate
         * the result without a null check.
         */
        public static List<DataBean> arrayDataBeanFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<DataBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList();
        }

        public GubaModularBean getGubaModular() {
            return gubaModular;
        }

        public void setGubaModular(GubaModularBean gubaModular) {
            this.gubaModular = gubaModular;
        }

        public HysModularBean getHysModular() {
            return hysModular;
        }

        public void setHysModular(HysModularBean hysModular) {
            this.hysModular = hysModular;
        }

        public DomainUrlBean getDomainUrl() {
            return domainUrl;
        }

        public void setDomainUrl(DomainUrlBean domainUrl) {
            this.domainUrl = domainUrl;
        }

        public ListenCloudBean getListenCloud() {
            return listenCloud;
        }

        public void setListenCloud(ListenCloudBean listenCloud) {
            this.listenCloud = listenCloud;
        }

        /**
         * Null when the payload had no "topMenu", and an empty list when it held [].
         */
        public List<TopMenuBean> getTopMenu() {
            return topMenu;
        }

        public void setTopMenu(List<TopMenuBean> topMenu) {
            this.topMenu = topMenu;
        }

        public List<OwnerUserBean> getOwnerUser() {
            return ownerUser;
        }

        public void setOwnerUser(List<OwnerUserBean> ownerUser) {
            this.ownerUser = ownerUser;
        }

        public List<HsMarketBean> getHsMarket() {
            return hsMarket;
        }

        public void setHsMarket(List<HsMarketBean> hsMarket) {
            this.hsMarket = hsMarket;
        }

        public List<ConfigBean> getConfig() {
            return config;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public List<KcMarketBean> getKcMarket() {
            return kcMarket;
        }

        public void setKcMarket(List<KcMarketBean> kcMarket) {
            this.kcMarket = kcMarket;
        }

        public List<HjMarketBean> getHjMarket() {
            return hjMarket;
        }

        public void setHjMarket(List<HjMarketBean> hjMarket) {
            this.hjMarket = hjMarket;
        }

        public List<String> getHjIndexMark() {
            return hjIndexMark;
        }

        public void setHjIndexMark(List<String> hjIndexMark) {
            this.hjIndexMark = hjIndexMark;
        }

        public List<XsbMarketBean> getXsbMarket() {
            return xsbMarket;
        }

        public void setXsbMarket(List<XsbMarketBean> xsbMarket) {
            this.xsbMarket = xsbMarket;
        }

        public List<String> getXsbIndexMark() {
            return xsbIndexMark;
        }

        public void setXsbIndexMark(List<String> xsbIndexMark) {
            this.xsbIndexMark = xsbIndexMark;
        }

        /**
         * Element types follow the JSON values, so test each with instanceof before casting.
         */
        public List<?> getKcIndexMark() {
            return kcIndexMark;
        }

        public void setKcIndexMark(List<?> kcIndexMark) {
            this.kcIndexMark = kcIndexMark;
        }

        public List<PersonalMenuBean> getPersonalMenu() {
            return personalMenu;
        }

        public void setPersonalMenu(List<PersonalMenuBean> personalMenu) {
            this.personalMenu = personalMenu;
        }

        /**
         * Numeric entries are Doubles; ((Number) e).intValue() turns one into an int.
         */
        public List<?> getIndexNum() {
            return indexNum;
        }

        public void setIndexNum(List<?> indexNum) {
            this.indexNum = indexNum;
        }

        public List<String> getEngIndexMark() {
            return engIndexMark;
        }

        public void setEngIndexMark(List<String> engIndexMark) {
            this.engIndexMark = engIndexMark;
        }

        public List<GroupMenuBean> getGroupMenu() {
            return groupMenu;
        }

        public void setGroupMenu(List<GroupMenuBean> groupMenu) {
            this.groupMenu = groupMenu;
        }

        public List<AgTradeMenuBean> getAgTradeMenu() {
            return agTradeMenu;
        }

        public void setAgTradeMenu(List<AgTradeMenuBean> agTradeMenu) {
            this.agTradeMenu = agTradeMenu;
        }

        public List<GmyTradeMenuBean> getGmyTradeMenu() {
            return gmyTradeMenu;
        }

        public void setGmyTradeMenu(List<GmyTradeMenuBean> gmyTradeMenu) {
            this.gmyTradeMenu = gmyTradeMenu;
        }

        public List<NewPersonalBean> getNewPersonal() {
            return newPersonal;
        }

        public void setNewPersonal(List<NewPersonalBean> newPersonal) {
            this.newPersonal = newPersonal;
        }

        public List<GroupImBean> getGroupIm() {
            return groupIm;
        }

        public void setGroupIm(List<GroupImBean> groupIm) {
            this.groupIm = groupIm;
        }

        public List<ButtonConfBean> getButtonConf() {
            return buttonConf;
        }

        public void setButtonConf(List<ButtonConfBean> buttonConf) {
            this.buttonConf = buttonConf;
        }

        /**
         * Module bean with an int flag and two untyped lists. A missing isDisplay reads as 0, the
         * same as an explicit 0, so the two cases cannot be told apart.
         */
        public static class GubaModularBean {
            /**
             * Int flag. A quoted "1" is also read as 1, while true or a non-numeric string makes
             * Gson throw JsonSyntaxException.
             */
            private int isDisplay;
            /**
             * Untyped: entries keep their JSON kind, and numbers arrive as Double.
             */
            private List<?> typeDisplay;
            private List<?> stockDisplay;

            /**
             * One object from str; {"isDisplay":1} gives isDisplay 1 and both lists null.
             */
            public static GubaModularBean objectFromData(String str) {

                return new Gson().fromJson(str, GubaModularBean.class);
            }

            /**
             * Keyed form: for {"m":"{\"isDisplay\":1}"} and key "m", the result again has
             * isDisplay 1.
             */
            public static GubaModularBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GubaModularBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array of these; a null str gives null rather than an empty list.
             */
            public static List<GubaModularBean> arrayGubaModularBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GubaModularBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; a new empty list when str is not an object or key is absent.
             */
            public static List<GubaModularBean> arrayGubaModularBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GubaModularBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public int getIsDisplay() {
                return isDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            /**
             * Null when the JSON had no typeDisplay; elements need instanceof checks before use.
             */
            public List<?> getTypeDisplay() {
                return typeDisplay;
            }

            public void setTypeDisplay(List<?> typeDisplay) {
                this.typeDisplay = typeDisplay;
            }

            public List<?> getStockDisplay() {
                return stockDisplay;
            }

            public void setStockDisplay(List<?> stockDisplay) {
                this.stockDisplay = stockDisplay;
            }
        }

        /**
         * Carries the same kind of int flag as GubaModularBean, plus a name string and one untyped
         * list.
         */
        public static class HysModularBean {
            private int isDisplay;
            /**
             * A JSON number here is stored as its text, so 12 becomes "12".
             */
            private String hysName;
            private List<?> excludeDisplay;

            /**
             * One object from str; any keys this class lacks are skipped.
             */
            public static HysModularBean objectFromData(String str) {

                return new Gson().fromJson(str, HysModularBean.class);
            }

            /**
             * Keyed form: the JSONException from a non-object str or an absent key is swallowed
             * and null comes back.
             */
            public static HysModularBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), HysModularBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array of these from a JSON array string; each element is parsed independently.
             */
            public static List<HysModularBean> arrayHysModularBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<HysModularBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; the empty-list fallback hides whether the key was missing.
             */
            public static List<HysModularBean> arrayHysModularBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<HysModularBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public int getIsDisplay() {
                return isDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            /**
             * Null when "hysName" was missing or JSON null.
             */
            public String getHysName() {
                return hysName;
            }

            public void setHysName(String hysName) {
                this.hysName = hysName;
            }

            public List<?> getExcludeDisplay() {
                return excludeDisplay;
            }

            public void setExcludeDisplay(List<?> excludeDisplay) {
                this.excludeDisplay = excludeDisplay;
            }
        }

        /**
         * Seventeen String settings with upper-case names. new Gson() uses field names unchanged
         * as keys, so each setting is filled only from a JSON key spelled exactly like it, case
         * included. Renaming a field therefore changes which key fills it, and a missing key
         * leaves null.
         */
        public static class DomainUrlBean {
            /**
             * Filled only from "KLINE_URL_CONFIG_FUND"; a lower-case spelling of that key would be
             * skipped.
             */
            private String KLINE_URL_CONFIG_FUND;
            private String PLATE_NEW_URL_CONFIG;
            private String STOCK_US_NEWS_CONFIG;
            private String KLINE_URL_CONFIG;
            private String PLATE_F10_BASE_URL;
            private String STOCK_F10_URL_FUTURE;
            private String STOCK_US_F10_BASE_URL;
            private String STOCK_GDR_F10_BASE_URL;
            private String STOCK_F10_BASE_URL;
            private String STOCK_FY_BASE_URL;
            private String STOCK_YT_BASE_URL;
            private String SEARCH_WEB_URL;
            private String SEARCH_SHOW_URL;
            private String SEARCH_SUGGEST_URL;
            private String SEARCH_URL;
            private String SEARCH_LOG_URL;
            private String FUTURE_COMM_BASE_F10_URL;

            /**
             * One table from str. No value is checked or normalised, so each string comes back
             * exactly as the payload held it.
             */
            public static DomainUrlBean objectFromData(String str) {

                return new Gson().fromJson(str, DomainUrlBean.class);
            }

            /**
             * Keyed form: the text that getString returns for key must be JSON for this table, and
             * an org.json failure yields null.
             */
            public static DomainUrlBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), DomainUrlBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array of tables from a JSON array string; an element that is JSON null stays a null
             * entry.
             */
            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<DomainUrlBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; org.json failures give an empty list, but Gson failures still throw.
             */
            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<DomainUrlBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            /**
             * Accessor names mirror the upper-case fields; Gson uses neither these getters nor the
             * setters.
             */
            public String getKLINE_URL_CONFIG_FUND() {
                return KLINE_URL_CONFIG_FUND;
            }

            public void setKLINE_URL_CONFIG_FUND(String KLINE_URL_CONFIG_FUND) {
                this.KLINE_URL_CONFIG_FUND = KLINE_URL_CONFIG_FUND;
            }

            public String getPLATE_NEW_URL_CONFIG() {
                return PLATE_NEW_URL_CONFIG;
            }

            public void setPLATE_NEW_URL_CONFIG(String PLATE_NEW_URL_CONFIG) {
                this.PLATE_NEW_URL_CONFIG = PLATE_NEW_URL_CONFIG;
            }

            public String getSTOCK_US_NEWS_CONFIG() {
                return STOCK_US_NEWS_CONFIG;
            }

            public void setSTOCK_US_NEWS_CONFIG(String STOCK_US_NEWS_CONFIG) {
                this.STOCK_US_NEWS_CONFIG = STOCK_US_NEWS_CONFIG;
            }

            public String getKLINE_URL_CONFIG() {
                return KLINE_URL_CONFIG;
            }

            public void setKLINE_URL_CONFIG(String KLINE_URL_CONFIG) {
                this.KLINE_URL_CONFIG = KLINE_URL_CONFIG;
            }

            public String getPLATE_F10_BASE_URL() {
                return PLATE_F10_BASE_URL;
            }

            public void setPLATE_F10_BASE_URL(String PLATE_F10_BASE_URL) {
                this.PLATE_F10_BASE_URL = PLATE_F10_BASE_URL;
            }

            public String getSTOCK_F10_URL_FUTURE() {
                return STOCK_F10_URL_FUTURE;
            }

            public void setSTOCK_F10_URL_FUTURE(String STOCK_F10_URL_FUTURE) {
                this.STOCK_F10_URL_FUTURE = STOCK_F10_URL_FUTURE;
            }

            public String getSTOCK_US_F10_BASE_URL() {
                return STOCK_US_F10_BASE_URL;
            }

            public void setSTOCK_US_F10_BASE_URL(String STOCK_US_F10_BASE_URL) {
                this.STOCK_US_F10_BASE_URL = STOCK_US_F10_BASE_URL;
            }

            public String getSTOCK_GDR_F10_BASE_URL() {
                return STOCK_GDR_F10_BASE_URL;
            }

            public void setSTOCK_GDR_F10_BASE_URL(String STOCK_GDR_F10_BASE_URL) {
                this.STOCK_GDR_F10_BASE_URL = STOCK_GDR_F10_BASE_URL;
            }

            public String getSTOCK_F10_BASE_URL() {
                return STOCK_F10_BASE_URL;
            }

            public void setSTOCK_F10_BASE_URL(String STOCK_F10_BASE_URL) {
                this.STOCK_F10_BASE_URL = STOCK_F10_BASE_URL;
            }

            public String getSTOCK_FY_BASE_URL() {
                return STOCK_FY_BASE_URL;
            }

            public void setSTOCK_FY_BASE_URL(String STOCK_FY_BASE_URL) {
                this.STOCK_FY_BASE_URL = STOCK_FY_BASE_URL;
            }

            public String getSTOCK_YT_BASE_URL() {
                return STOCK_YT_BASE_URL;
            }

            public void setSTOCK_YT_BASE_URL(String STOCK_YT_BASE_URL) {
                this.STOCK_YT_BASE_URL = STOCK_YT_BASE_URL;
            }

            public String getSEARCH_WEB_URL() {
                return SEARCH_WEB_URL;
            }

            public void setSEARCH_WEB_URL(String SEARCH_WEB_URL) {
                this.SEARCH_WEB_URL = SEARCH_WEB_URL;
            }

            public String getSEARCH_SHOW_URL() {
                return SEARCH_SHOW_URL;
            }

            public void setSEARCH_SHOW_URL(String SEARCH_SHOW_URL) {
                this.SEARCH_SHOW_URL = SEARCH_SHOW_URL;
            }

            public String getSEARCH_SUGGEST_URL() {
                return SEARCH_SUGGEST_URL;
            }

            public void setSEARCH_SUGGEST_URL(String SEARCH_SUGGEST_URL) {
                this.SEARCH_SUGGEST_URL = SEARCH_SUGGEST_URL;
            }

            public String getSEARCH_URL() {
                return SEARCH_URL;
            }

            public void setSEARCH_URL(String SEARCH_URL) {
                this.SEARCH_URL = SEARCH_URL;
            }

            public String getSEARCH_LOG_URL() {
                return SEARCH_LOG_URL;
            }

            public void setSEARCH_LOG_URL(String SEARCH_LOG_URL) {
                this.SEARCH_LOG_URL = SEARCH_LOG_URL;
            }

            public String getFUTURE_COMM_BASE_F10_URL() {
                return FUTURE_COMM_BASE_F10_URL;
            }

            public void setFUTURE_COMM_BASE_F10_URL(String FUTURE_COMM_BASE_F10_URL) {
                this.FUTURE_COMM_BASE_F10_URL = FUTURE_COMM_BASE_F10_URL;
            }
        }

        /**
         * Holds an int switch and a datetime string.
         */
        public static class ListenCloudBean {
            /**
             * switch is a Java keyword, so the field is named switchX and this annotation keeps
             * the JSON key "switch". Without the annotation, Gson would look for "switchX" and
             * leave the field at 0.
             */
            @SerializedName("switch")
            private int switchX;
            /**
             * Raw text; nothing here parses it as a date.
             */
            private String datetime;

            /**
             * One object from str; {"switch":1,"datetime":"x"} gives switchX 1 and datetime "x".
             */
            public static ListenCloudBean objectFromData(String str) {

                return new Gson().fromJson(str, ListenCloudBean.class);
            }

            /**
             * Keyed form; returns null when str cannot be opened as a JSON object.
             */
            public static ListenCloudBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ListenCloudBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: the rename applies to every element, so each object's "switch" fills its
             * own switchX.
             */
            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ListenCloudBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; empty list when key is absent.
             */
            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ListenCloudBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            /**
             * Holds the value read from the "switch" key.
             */
            public int getSwitchX() {
                return switchX;
            }

            /**
             * Sets only the Java field; writing this bean out with Gson would use the key "switch"
             * again.
             */
            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }
        }

        /**
         * Menu entry with four strings and an int countid. OwnerUserBean, HsMarketBean,
         * KcMarketBean, HjMarketBean, XsbMarketBean, AgTradeMenuBean, GmyTradeMenuBean,
         * ZdpMenuBean and RightRmTopBean declare the same five fields but are unrelated classes.
         * One cannot be passed where another is expected, and a change to one does not carry over
         * to the rest.
         */
        public static class TopMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            /**
             * Int: a quoted "7" reads as 7, while a missing key or a JSON null leaves 0.
             */
            private int countid;

            /**
             * One entry from str; calling this on array text throws JsonSyntaxException, because
             * Gson expects an object.
             */
            public static TopMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, TopMenuBean.class);
            }

            /**
             * Keyed form; null when key is missing.
             */
            public static TopMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), TopMenuBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: "[{"countid":2},{}]" gives two entries, with countid 2 and 0.
             */
            public static List<TopMenuBean> arrayTopMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<TopMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; a fresh empty list on org.json failure.
             */
            public static List<TopMenuBean> arrayTopMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<TopMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            /**
             * Stored as given; nothing here checks that the text is a usable URL.
             */
            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Has the same five fields as TopMenuBean and fills the ownerUser list in DataBean.
         */
        public static class OwnerUserBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry from str; a null str gives null.
             */
            public static OwnerUserBean objectFromData(String str) {

                return new Gson().fromJson(str, OwnerUserBean.class);
            }

            /**
             * Keyed form; returns null if str is not a JSON object.
             */
            public static OwnerUserBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), OwnerUserBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; calling this on object text throws JsonSyntaxException, because Gson
             * expects an array.
             */
            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<OwnerUserBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; empty list when key is absent.
             */
            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<OwnerUserBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * 0 when "countid" was missing.
             */
            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry for the hsMarket list in DataBean.
         */
        public static class HsMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: text with extra keys such as "id" still parses, and the extra keys are
             * dropped.
             */
            public static HsMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, HsMarketBean.class);
            }

            /**
             * Keyed form: the member text is parsed a second time by Gson after org.json extracts
             * it.
             */
            public static HsMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), HsMarketBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: an element that is JSON null stays as a null entry in the list.
             */
            public static List<HsMarketBean> arrayHsMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<HsMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; only org.json failures fall back to the empty list.
             */
            public static List<HsMarketBean> arrayHsMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<HsMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry with an extra imageWhite string; fills DataBean's config list.
         */
        public static class ConfigBean {
            private String type;
            private String imagepath;
            /**
             * Read from "imageWhite"; null when a payload sends only imagepath.
             */
            private String imageWhite;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: {"imageWhite":"a"} gives imageWhite "a" and imagepath null.
             */
            public static ConfigBean objectFromData(String str) {

                return new Gson().fromJson(str, ConfigBean.class);
            }

            /**
             * Keyed form; null when key is absent.
             */
            public static ConfigBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ConfigBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; a null or empty str gives null.
             */
            public static List<ConfigBean> arrayConfigBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ConfigBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; the fallback list is new on each call.
             */
            public static List<ConfigBean> arrayConfigBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ConfigBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getImageWhite() {
                return imageWhite;
            }

            public void setImageWhite(String imageWhite) {
                this.imageWhite = imageWhite;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry for DataBean's kcMarket list.
         */
        public static class KcMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: a countid given as 2.5 makes Gson throw, since int reading rejects
             * fractions.
             */
            public static KcMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, KcMarketBean.class);
            }

            /**
             * Keyed form; null on org.json failure.
             */
            public static KcMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), KcMarketBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: element order follows the JSON array.
             */
            public static List<KcMarketBean> arrayKcMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<KcMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; an empty list when str is not an object.
             */
            public static List<KcMarketBean> arrayKcMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<KcMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry for DataBean's hjMarket list.
         */
        public static class HjMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: a negative countid such as -1 is kept, as no range is enforced.
             */
            public static HjMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, HjMarketBean.class);
            }

            /**
             * Keyed form; a missing key yields null.
             */
            public static HjMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), HjMarketBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: duplicate elements are kept as separate objects.
             */
            public static List<HjMarketBean> arrayHjMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<HjMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; a missing key and [] give the same empty result.
             */
            public static List<HjMarketBean> arrayHjMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<HjMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry for DataBean's xsbMarket list, which sits beside the xsbIndexMark
         * strings.
         */
        public static class XsbMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry; fields absent from str stay null or 0.
             */
            public static XsbMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, XsbMarketBean.class);
            }

            /**
             * Keyed form; a non-object str yields null.
             */
            public static XsbMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), XsbMarketBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: text that is an object rather than an array throws JsonSyntaxException.
             */
            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<XsbMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; failure prints a stack trace and returns an empty list.
             */
            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<XsbMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Menu entry with an int id and no imagepath; fills DataBean's personalMenu.
         */
        public static class PersonalMenuBean {
            /**
             * A JSON id of 0 and a missing id both read as 0.
             */
            private int id;
            private String type;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: {"id":4,"menuname":"m"} gives id 4, menuname "m" and countid 0.
             */
            public static PersonalMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, PersonalMenuBean.class);
            }

            /**
             * Keyed form; null when key is missing.
             */
            public static PersonalMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), PersonalMenuBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; null input gives null.
             */
            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<PersonalMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; the empty fallback can be iterated without a null check.
             */
            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<PersonalMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry plus dicType and menutype strings; fills DataBean's groupMenu.
         */
        public static class GroupMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;
            /**
             * Read from the key "dicType" with that exact casing.
             */
            private String dicType;
            /**
             * Separate from type; both are plain strings, and nothing here relates them.
             */
            private String menutype;

            /**
             * One entry; all seven keys are optional and default to null or 0.
             */
            public static GroupMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, GroupMenuBean.class);
            }

            /**
             * Keyed form; null when str is not an object.
             */
            public static GroupMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GroupMenuBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form from a JSON array string.
             */
            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GroupMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; org.json failures give an empty list.
             */
            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GroupMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public String getDicType() {
                return dicType;
            }

            public void setDicType(String dicType) {
                this.dicType = dicType;
            }

            public String getMenutype() {
                return menutype;
            }

            public void setMenutype(String menutype) {
                this.menutype = menutype;
            }
        }

        /**
         * Five-field menu entry for DataBean's agTradeMenu list.
         */
        public static class AgTradeMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry from str; unknown keys are ignored.
             */
            public static AgTradeMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, AgTradeMenuBean.class);
            }

            /**
             * Keyed form; a non-object str gives null.
             */
            public static AgTradeMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), AgTradeMenuBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form: "[]" gives an empty list, while "" gives null.
             */
            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; a missing key gives an empty list.
             */
            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry for DataBean's gmyTradeMenu list.
         */
        public static class GmyTradeMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: a boolean under "countid" makes Gson throw JsonSyntaxException.
             */
            public static GmyTradeMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, GmyTradeMenuBean.class);
            }

            /**
             * Keyed form; null when key is absent.
             */
            public static GmyTradeMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GmyTradeMenuBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; each element becomes its own instance.
             */
            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; the empty fallback is a new ArrayList on each call.
             */
            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Three-field entry with id, menuname and callurl; fills DataBean's newPersonal list.
         */
        public static class NewPersonalBean {
            private int id;
            private String menuname;
            private String callurl;

            /**
             * One entry: {"id":1} gives id 1 with both strings null.
             */
            public static NewPersonalBean objectFromData(String str) {

                return new Gson().fromJson(str, NewPersonalBean.class);
            }

            /**
             * Keyed form; null on org.json failure.
             */
            public static NewPersonalBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), NewPersonalBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; an empty str gives null.
             */
            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<NewPersonalBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; an empty list when the key lookup fails.
             */
            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<NewPersonalBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }
        }

        /**
         * Pairs an int id with a groupName; fills DataBean's groupIm list.
         */
        public static class GroupImBean {
            private int id;
            /**
             * Read from "groupName"; null when missing.
             */
            private String groupName;

            /**
             * One entry: {"id":2,"groupName":"g"} gives id 2 and groupName "g".
             */
            public static GroupImBean objectFromData(String str) {

                return new Gson().fromJson(str, GroupImBean.class);
            }

            /**
             * Keyed form; null when key is absent.
             */
            public static GroupImBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GroupImBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; elements keep the JSON array's order.
             */
            public static List<GroupImBean> arrayGroupImBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GroupImBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; org.json failures fall back to an empty list.
             */
            public static List<GroupImBean> arrayGroupImBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<GroupImBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }
        }

        /**
         * Pairs an int id with two strings; fills DataBean's buttonConf list.
         */
        public static class ButtonConfBean {
            private int id;
            /**
             * Read from the key "bName". The accessor is named getBName, but Gson reads the field,
             * not the accessor.
             */
            private String bName;
            private String bUrl;

            /**
             * One entry: {"bName":"b","bUrl":"u"} gives id 0, since no "id" key is present.
             */
            public static ButtonConfBean objectFromData(String str) {

                return new Gson().fromJson(str, ButtonConfBean.class);
            }

            /**
             * Keyed form; null on org.json failure.
             */
            public static ButtonConfBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ButtonConfBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form from a JSON array string.
             */
            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ButtonConfBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; a missing key gives an empty list.
             */
            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ButtonConfBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * Returns the text read from the "bName" key.
             */
            public String getBName() {
                return bName;
            }

            public void setBName(String bName) {
                this.bName = bName;
            }

            public String getBUrl() {
                return bUrl;
            }

            public void setBUrl(String bUrl) {
                this.bUrl = bUrl;
            }
        }
    }

    /**
     * Bean for the "header" member: flat int and String settings plus four lists of nested beans.
     * Missing int keys read as 0 and missing String keys as null, and nothing here checks ranges.
     */
    public static class HeaderBean {

        private String vs;
        private int period;
        private int isTable;
        /**
         * A String among int flags: a JSON 1 is stored as "1", so compare this value as text.
         */
        private String isUpload;
        /**
         * backMinute, guqunMinuteT, kjSeconds and the other ints hold whatever the payload sends;
         * this class does no unit conversion or range check.
         */
        private int backMinute;
        private int guqunMinuteT;
        private int kjSeconds;
        private int showTable;
        private String showUrl;
        private int isShowBird;
        /**
         * A number beyond int range, such as 3000000000, makes Gson throw JsonSyntaxException
         * rather than wrap around.
         */
        private int exposureTime;
        private int lengthTime;
        private int iskcbshou;
        private int isKcBank;
        private int isAuth;
        private int isHotStock;
        private int hysSeconds;
        private int displayModul;
        private int displayModulNext;
        private int backDefTabMinute;
        /**
         * A plain String, while DataBean's domainUrl is an object; the two keys sit at different
         * levels.
         */
        private String domainUrl;
        private String detailUrl;
        private String simplDetailUrl;
        private int refreshTime;
        private int wordLength;
        private int videoSize;
        private String stPurchase;
        private String jzPurchase;
        private String diaUrl;
        private String scourUrl;
        private String huiYenDongUrl;
        /**
         * Raw text; no time parsing happens here.
         */
        private String inTime;
        private String hisData;
        private String shareCode;
        private String scoreboard;
        private String vipUrl;
        private String level2Url;
        private String customer;
        private String iosMarketUrl;
        private String androidMarketUrl;
        private String aiVipUrl;
        private String aiAndroidJiuzhuan;
        private String aiIosJiuzhuan;
        private String aiAndroidShuangt;
        private String aiIosShuangt;
        private String aiIosRobot;
        private String aiAndroidRobot;
        private String bdwPurchase;
        private String wpdnPurchase;
        private String accountUrl;
        private String transactionUrl;
        private String accountListUrl;
        /**
         * From "rightRmTop"; null when absent, and empty for [].
         */
        private List<RightRmTopBean> rightRmTop;
        private List<ZdpMenuBean> zdpMenu;
        /**
         * Entries hold only type and content strings.
         */
        private List<ImForbiddenTipsBean> imForbiddenTips;
        private List<AgreementMsgBean> agreementMsg;

        /**
         * One header from str: {"period":5} gives period 5 and every list null.
         */
        public static HeaderBean objectFromData(String str) {

            return new Gson().fromJson(str, HeaderBean.class);
        }

        /**
         * Keyed form: for {"h":"{\"vs\":\"1\"}"} and key "h", the result has vs "1".
         */
        public static HeaderBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), HeaderBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Array of headers; null input gives null.
         */
        public static List<HeaderBean> arrayHeaderBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<HeaderBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Keyed array; the empty fallback hides whether key existed.
         */
        public static List<HeaderBean> arrayHeaderBeanFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<HeaderBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList();
        }

        /**
         * Null when "vs" is absent; a JSON number there arrives as text.
         */
        public String getVs() {
            return vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getIsTable() {
            return isTable;
        }

        public void setIsTable(int isTable) {
            this.isTable = isTable;
        }

        public String getIsUpload() {
            return isUpload;
        }

        public void setIsUpload(String isUpload) {
            this.isUpload = isUpload;
        }

        public int getBackMinute() {
            return backMinute;
        }

        public void setBackMinute(int backMinute) {
            this.backMinute = backMinute;
        }

        public int getGuqunMinuteT() {
            return guqunMinuteT;
        }

        public void setGuqunMinuteT(int guqunMinuteT) {
            this.guqunMinuteT = guqunMinuteT;
        }

        public int getKjSeconds() {
            return kjSeconds;
        }

        public void setKjSeconds(int kjSeconds) {
            this.kjSeconds = kjSeconds;
        }

        public int getShowTable() {
            return showTable;
        }

        public void setShowTable(int showTable) {
            this.showTable = showTable;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public void setShowUrl(String showUrl) {
            this.showUrl = showUrl;
        }

        public int getIsShowBird() {
            return isShowBird;
        }

        public void setIsShowBird(int isShowBird) {
            this.isShowBird = isShowBird;
        }

        public int getExposureTime() {
            return exposureTime;
        }

        public void setExposureTime(int exposureTime) {
            this.exposureTime = exposureTime;
        }

        public int getLengthTime() {
            return lengthTime;
        }

        public void setLengthTime(int lengthTime) {
            this.lengthTime = lengthTime;
        }

        public int getIskcbshou() {
            return iskcbshou;
        }

        public void setIskcbshou(int iskcbshou) {
            this.iskcbshou = iskcbshou;
        }

        public int getIsKcBank() {
            return isKcBank;
        }

        public void setIsKcBank(int isKcBank) {
            this.isKcBank = isKcBank;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(int isAuth) {
            this.isAuth = isAuth;
        }

        public int getIsHotStock() {
            return isHotStock;
        }

        public void setIsHotStock(int isHotStock) {
            this.isHotStock = isHotStock;
        }

        public int getHysSeconds() {
            return hysSeconds;
        }

        public void setHysSeconds(int hysSeconds) {
            this.hysSeconds = hysSeconds;
        }

        public int getDisplayModul() {
            return displayModul;
        }

        public void setDisplayModul(int displayModul) {
            this.displayModul = displayModul;
        }

        public int getDisplayModulNext() {
            return displayModulNext;
        }

        public void setDisplayModulNext(int displayModulNext) {
            this.displayModulNext = displayModulNext;
        }

        public int getBackDefTabMinute() {
            return backDefTabMinute;
        }

        public void setBackDefTabMinute(int backDefTabMinute) {
            this.backDefTabMinute = backDefTabMinute;
        }

        /**
         * Returns this header's string, not DataBean's URL table.
         */
        public String getDomainUrl() {
            return domainUrl;
        }

        public void setDomainUrl(String domainUrl) {
            this.domainUrl = domainUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getSimplDetailUrl() {
            return simplDetailUrl;
        }

        public void setSimplDetailUrl(String simplDetailUrl) {
            this.simplDetailUrl = simplDetailUrl;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public void setRefreshTime(int refreshTime) {
            this.refreshTime = refreshTime;
        }

        public int getWordLength() {
            return wordLength;
        }

        public void setWordLength(int wordLength) {
            this.wordLength = wordLength;
        }

        public int getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(int videoSize) {
            this.videoSize = videoSize;
        }

        public String getStPurchase() {
            return stPurchase;
        }

        public void setStPurchase(String stPurchase) {
            this.stPurchase = stPurchase;
        }

        public String getJzPurchase() {
            return jzPurchase;
        }

        public void setJzPurchase(String jzPurchase) {
            this.jzPurchase = jzPurchase;
        }

        public String getDiaUrl() {
            return diaUrl;
        }

        public void setDiaUrl(String diaUrl) {
            this.diaUrl = diaUrl;
        }

        public String getScourUrl() {
            return scourUrl;
        }

        public void setScourUrl(String scourUrl) {
            this.scourUrl = scourUrl;
        }

        public String getHuiYenDongUrl() {
            return huiYenDongUrl;
        }

        public void setHuiYenDongUrl(String huiYenDongUrl) {
            this.huiYenDongUrl = huiYenDongUrl;
        }

        public String getInTime() {
            return inTime;
        }

        public void setInTime(String inTime) {
            this.inTime = inTime;
        }

        public String getHisData() {
            return hisData;
        }

        public void setHisData(String hisData) {
            this.hisData = hisData;
        }

        public String getShareCode() {
            return shareCode;
        }

        public void setShareCode(String shareCode) {
            this.shareCode = shareCode;
        }

        public String getScoreboard() {
            return scoreboard;
        }

        public void setScoreboard(String scoreboard) {
            this.scoreboard = scoreboard;
        }

        public String getVipUrl() {
            return vipUrl;
        }

        public void setVipUrl(String vipUrl) {
            this.vipUrl = vipUrl;
        }

        public String getLevel2Url() {
            return level2Url;
        }

        public void setLevel2Url(String level2Url) {
            this.level2Url = level2Url;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public String getIosMarketUrl() {
            return iosMarketUrl;
        }

        public void setIosMarketUrl(String iosMarketUrl) {
            this.iosMarketUrl = iosMarketUrl;
        }

        public String getAndroidMarketUrl() {
            return androidMarketUrl;
        }

        public void setAndroidMarketUrl(String androidMarketUrl) {
            this.androidMarketUrl = androidMarketUrl;
        }

        public String getAiVipUrl() {
            return aiVipUrl;
        }

        public void setAiVipUrl(String aiVipUrl) {
            this.aiVipUrl = aiVipUrl;
        }

        public String getAiAndroidJiuzhuan() {
            return aiAndroidJiuzhuan;
        }

        public void setAiAndroidJiuzhuan(String aiAndroidJiuzhuan) {
            this.aiAndroidJiuzhuan = aiAndroidJiuzhuan;
        }

        public String getAiIosJiuzhuan() {
            return aiIosJiuzhuan;
        }

        public void setAiIosJiuzhuan(String aiIosJiuzhuan) {
            this.aiIosJiuzhuan = aiIosJiuzhuan;
        }

        public String getAiAndroidShuangt() {
            return aiAndroidShuangt;
        }

        public void setAiAndroidShuangt(String aiAndroidShuangt) {
            this.aiAndroidShuangt = aiAndroidShuangt;
        }

        public String getAiIosShuangt() {
            return aiIosShuangt;
        }

        public void setAiIosShuangt(String aiIosShuangt) {
            this.aiIosShuangt = aiIosShuangt;
        }

        public String getAiIosRobot() {
            return aiIosRobot;
        }

        public void setAiIosRobot(String aiIosRobot) {
            this.aiIosRobot = aiIosRobot;
        }

        public String getAiAndroidRobot() {
            return aiAndroidRobot;
        }

        public void setAiAndroidRobot(String aiAndroidRobot) {
            this.aiAndroidRobot = aiAndroidRobot;
        }

        public String getBdwPurchase() {
            return bdwPurchase;
        }

        public void setBdwPurchase(String bdwPurchase) {
            this.bdwPurchase = bdwPurchase;
        }

        public String getWpdnPurchase() {
            return wpdnPurchase;
        }

        public void setWpdnPurchase(String wpdnPurchase) {
            this.wpdnPurchase = wpdnPurchase;
        }

        public String getAccountUrl() {
            return accountUrl;
        }

        public void setAccountUrl(String accountUrl) {
            this.accountUrl = accountUrl;
        }

        public String getTransactionUrl() {
            return transactionUrl;
        }

        public void setTransactionUrl(String transactionUrl) {
            this.transactionUrl = transactionUrl;
        }

        public String getAccountListUrl() {
            return accountListUrl;
        }

        public void setAccountListUrl(String accountListUrl) {
            this.accountListUrl = accountListUrl;
        }

        /**
         * Returns the live list, or null when the key was absent.
         */
        public List<RightRmTopBean> getRightRmTop() {
            return rightRmTop;
        }

        public void setRightRmTop(List<RightRmTopBean> rightRmTop) {
            this.rightRmTop = rightRmTop;
        }

        public List<ZdpMenuBean> getZdpMenu() {
            return zdpMenu;
        }

        public void setZdpMenu(List<ZdpMenuBean> zdpMenu) {
            this.zdpMenu = zdpMenu;
        }

        public List<ImForbiddenTipsBean> getImForbiddenTips() {
            return imForbiddenTips;
        }

        public void setImForbiddenTips(List<ImForbiddenTipsBean> imForbiddenTips) {
            this.imForbiddenTips = imForbiddenTips;
        }

        public List<AgreementMsgBean> getAgreementMsg() {
            return agreementMsg;
        }

        public void setAgreementMsg(List<AgreementMsgBean> agreementMsg) {
            this.agreementMsg = agreementMsg;
        }

        /**
         * Pairs a type with content. ImForbiddenTipsBean declares the same two fields but is a
         * separate class.
         */
        public static class AgreementMsgBean {
            private String type;
            private String content;

            /**
             * One message: {"type":"a"} leaves content null.
             */
            public static AgreementMsgBean objectFromData(String str) {

                return new Gson().fromJson(str, AgreementMsgBean.class);
            }

            /**
             * Keyed form; null on org.json failure.
             */
            public static AgreementMsgBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), AgreementMsgBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; order is kept from the JSON.
             */
            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<AgreementMsgBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; an empty list when key is missing.
             */
            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<AgreementMsgBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * Pairs a type with content, read from each imForbiddenTips element.
         */
        public static class ImForbiddenTipsBean {
            private String type;
            private String content;

            /**
             * One tip: {"content":"c"} leaves type null.
             */
            public static ImForbiddenTipsBean objectFromData(String str) {

                return new Gson().fromJson(str, ImForbiddenTipsBean.class);
            }

            /**
             * Keyed form; a non-object str gives null.
             */
            public static ImForbiddenTipsBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ImForbiddenTipsBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; a JSON null element stays a null entry.
             */
            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; org.json failures give an empty list.
             */
            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * Five-field menu entry for HeaderBean's zdpMenu list, with the same shape as TopMenuBean
         * at the data level.
         */
        public static class ZdpMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry; missing keys leave null strings and countid 0.
             */
            public static ZdpMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, ZdpMenuBean.class);
            }

            /**
             * Keyed form; null when key is missing.
             */
            public static ZdpMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ZdpMenuBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form from a JSON array string.
             */
            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ZdpMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; empty list on org.json failure.
             */
            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ZdpMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry for HeaderBean's rightRmTop list.
         */
        public static class RightRmTopBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            /**
             * One entry: {"menuname":"r","countid":"3"} gives menuname "r" and countid 3.
             */
            public static RightRmTopBean objectFromData(String str) {

                return new Gson().fromJson(str, RightRmTopBean.class);
            }

            /**
             * Keyed form; null when str is not a JSON object.
             */
            public static RightRmTopBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), RightRmTopBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Array form; null or empty str gives null.
             */
            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<RightRmTopBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array; Gson errors on the extracted text still reach the caller.
             */
            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<RightRmTopBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }
    }
}
