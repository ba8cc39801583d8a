/*
 * Reads the socket address XML resource into a SocketAddressBean that holds one AddressConfigBean
 * per server tag without a ref attribute. The resource name comes from the system config key
 * "socket-address-xml" and falls back to "socket_address". For each kept server it fills timeouts,
 * heartbeat and cache times, and picks a priority address. When a ServerAddressUpdateParser has
 * been set, it also registers ref servers with it and, after the document ends, replaceSite
 * overwrites server addresses with that parser's sites. setServerAddressUpdateParser must
 * therefore run before parseXml. The getters then search the parsed server list by name, by ref or
 * by priority value.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.SocketAddressBean;
import com.android.thinkive.framework.site.ServerAddressBean;
import com.android.thinkive.framework.site.ServerSiteBean;
import com.android.thinkive.framework.speed.RouteStrategyFactory;
import com.android.thinkive.framework.speed.SpeedHelper;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.RandomUtil;
import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SocketAddressParser implements IParse {

	private Context mContext;
	private SocketAddressBean mSocketAddressBean;
	private ServerAddressUpdateParser serverAddressUpdateParser;

	/**
	 * Static, so every instance shares it. It is cleared at the start of each parseXml that finds
	 * its resource and collects the distinct refServer attribute values; a missing attribute adds
	 * null once.
	 */
	public static List<String> refServiceNameList = new ArrayList<>();

	public SocketAddressParser(Context context) {
		mContext = context;
		mSocketAddressBean = new SocketAddressBean();
	}

	/**
	 * Needed before parseXml; without it refServer and replaceSite return at once and addresses
	 * stay as written in the XML.
	 */
	public void setServerAddressUpdateParser(ServerAddressUpdateParser serverAddressUpdateParser) {
		this.serverAddressUpdateParser = serverAddressUpdateParser;
	}

	@Override
	public void parseXml(String socketAddressXml) {
		String fileName = ConfigManager.getInstance().getSystemConfigValue("socket-address-xml");

		// 配置文件没有指定使用哪个xmlConfig
		if (TextUtils.isEmpty(fileName)) {
			fileName = "socket_address";
		}

		int source_id = ResourceUtil.getResourceID(mContext, "xml", fileName);
		// A non-positive id means no such resource. The method returns before clearing
		// refServiceNameList, so the previous contents stay.
		if (source_id <= 0) {
			Log.d("can't find socket_address.xml file in xml dir!!!,return");
			return;
		}

		// 清空
		refServiceNameList.clear();

		// Holds the bean built at the latest server start tag. It becomes null for servers that
		// carry a ref, so their end tag adds nothing to the list.
		AddressConfigBean addressConfigBean = null;
		XmlResourceParser parser = mContext.getResources().getXml(source_id);
		try {
			// Stays null until a servers start tag; server end tags seen before that are dropped.
			ArrayList<AddressConfigBean> serverConfigList = null;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String star_tagName = parser.getName();
					if (star_tagName.equals("servers")) {
						serverConfigList = new ArrayList<>();
						mSocketAddressBean.setUpdateUrlName((parser.getAttributeValue(null, "updateUrlName")));
						mSocketAddressBean.setUpdateUrl(parser.getAttributeValue(null, "updateUrl"));
						mSocketAddressBean.setSpeedUrl(parser.getAttributeValue(null, "speedUrl"));
						mSocketAddressBean.setDescription(parser.getAttributeValue(null, "description"));
						String syncTime = parser.getAttributeValue(null, "speedTime");
						try {
							// A missing speedTime makes Integer.parseInt throw on null; that is
							// caught here like any bad number and gives 1000.
							mSocketAddressBean.setSpeedTime(Integer.parseInt(syncTime));
						} catch (Exception e) {
							// 解析失败时默认1000
							mSocketAddressBean.setSpeedTime(1000);
						}
						break;
					}

					if (star_tagName.equals("server")) {
						AddressConfigBean bean = null;
						String urlName = parser.getAttributeValue(null, "name");
						String refValue = parser.getAttributeValue(null, "ref");

						// The name-to-ref mapping is recorded for every server, including ref
						// servers that get no AddressConfigBean.
						ConfigManager.getInstance().putUrlName2RefMap(urlName, refValue);
						// 只有没有ref的服务才生成地址配置
						if (TextUtils.isEmpty(refValue)) {
							bean = new AddressConfigBean();
							bean.setName(urlName);

							bean.setRoute(Boolean.parseBoolean(parser.getAttributeValue(null, "route")));
							bean.setDescription(parser.getAttributeValue(null, "description"));

							bean.setLbMode(parser.getAttributeValue(null, "lbMode"));
							bean.setLbModeDescription(parser.getAttributeValue(null, "lbModeDescription"));

							bean.setVityifyMode(parser.getAttributeValue(null, "vityifyMode"));
							bean.setVityifyModeDescription(parser.getAttributeValue(null, "vModeDescription"));

							String routeStrategyValue = parser.getAttributeValue(null, "routeStrategy");

							bean.setRouteStrategy(routeStrategyValue);
							bean.setRouter(RouteStrategyFactory.createRouteStrategy(routeStrategyValue));

							bean.setClientCerPath(parser.getAttributeValue(null, "clientCerPath"));
							bean.setServerCerPath(parser.getAttributeValue(null, "serverCerPath"));
							bean.setRsaPrivatePath(parser.getAttributeValue(null, "rsaPrivatePath"));

							// A missing or unparsable timeout keeps the bean's existing value, and
							// the finally block still applies. Any result below 3000 becomes
							// 10000, e.g. "0" gives 10000 while "5000" stays 5000.
							String timeOut = parser.getAttributeValue(null, "timeout");
							try {
								bean.setTimeout(Integer.parseInt(timeOut));
							} catch (Exception e) {
							} finally {
								//兼容配置为0
								if(bean.getTimeout() < 3000){
									bean.setTimeout(10000);
								}
							}
							
							// heartTime falls back to 5000 when the attribute is empty or not a
							// number; there is no lower bound.
							int heartTime = 5000;
							String tempHeartTime = parser.getAttributeValue(null, "heartTime");
							if (!TextUtils.isEmpty(tempHeartTime)) {
								try {
									heartTime = Integer.parseInt(tempHeartTime);
								} catch (Exception e) {
								}
							}
							bean.setHeartTime(heartTime);

                            // saveCacheTime falls back to 0 when absent or not a number.
                            int cacheTime = 0;
                            String tempCacheTime = parser.getAttributeValue(null, "saveCacheTime");
                            if(!TextUtils.isEmpty(tempCacheTime)){
                                try{
                                    cacheTime = Integer.parseInt(tempCacheTime);
                                }catch (Exception e){
                                    cacheTime = 0;
                                }
                            }

                            bean.setSaveCacheTime(cacheTime);

							bean.setDomainList(FormatUtil.getAddressList(parser.getAttributeValue(null, "domain")));
							
							ArrayList<String> valueList = FormatUtil.getAddressList(parser.getAttributeValue(null, "value"));

							bean.setValue(valueList);

							// Only addresses for which FormatUtil.formatUrlToNoStationSelectFlag
							// returns anything other than "0" become candidates for the random
							// pick below. The full list still goes to setValue.
							ArrayList<String> workList = new ArrayList<>();
							for (int i = 0; i < valueList.size(); i++) {
								String addressStr = valueList.get(i);
								String staticCode = FormatUtil.formatUrlToNoStationSelectFlag(addressStr);
								if (!"0".equals(staticCode)) {
									workList.add(addressStr);
								}
							}
							// 判断动态选址优选逻辑,默认不是手工优选
							if (SpeedHelper.isServerUseAddressManualMode(bean.getName())) {
								if (!bean.isManualSelectPriorityValueOver()) {
									// 手工选定地址后，每次启动应用的时候，都应该是用选定的ip启动
									String manualSelectPriorityValue = bean.getManualSelectPriorityValue();
									if (!TextUtils.isEmpty(manualSelectPriorityValue)) {
										bean.setPriorityValue(manualSelectPriorityValue);
									}
								}
							}

							// 静态动态地址优选为空,从默认配置中挑选一个
							if (TextUtils.isEmpty(bean.getPriorityValue())) {
								// 随机生成
								if (workList != null && workList.size() > 0) {
									bean.setPriorityValue(workList.get(RandomUtil.getRandom(workList.size())));
								} else if (workList != null && workList.size() == 1) {
									bean.setPriorityValue(workList.get(0));
								}
							}
							String mRefStaticServerName = parser.getAttributeValue(null, "refServer");

							// 动态地址解析需要使用
							bean.setRefServerName(mRefStaticServerName);
							
							// 遍历出静态ref服务名
							if (!refServiceNameList.contains(mRefStaticServerName)) {
								refServiceNameList.add(mRefStaticServerName);

							}
							
							// 静态楼层和地址组装成动态地址
							refServer(bean.getName(), bean.getRefServerName());
							
							bean.setSocketType(parser.getAttributeValue(null, "socketType"));

							// 测速地址
							bean.setSpeedPath(mSocketAddressBean.getSpeedUrl());

							ArrayList<String> validValue = new ArrayList<String>();
							bean.setValidValue(validValue);

							String supportFunctions = parser.getAttributeValue(null, "functionConfig");
							bean.setFunctionConfig(supportFunctions);
						}

						addressConfigBean = bean;
						break;
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					String tagName = parser.getName();
					// The bean is committed only at its end tag, and only when a servers list
					// exists and the server had no ref.
					if (tagName.equals("server") && serverConfigList != null && addressConfigBean != null) {
						serverConfigList.add(addressConfigBean);
					} else if (tagName.equals("servers")) {
						// The list is published only at the servers end tag, so replaceSite and
						// the getters see null if that tag never closes.
						mSocketAddressBean.setServerList(serverConfigList);
					}
					break;
				}
				eventType = parser.next();
			}

			//解析完毕后重新进行楼层或地址替换
			replaceSite();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The resource parser is closed on every path, including after an exception.
			parser.close();
		}
	}

	/**
	 * 静态楼层和地址组装成动态地址
	 *
	 * @param name          socketAddress.xml的服务名
	 * @param refServerName 动态服务名
	 */
    private void refServer(String name, String refServerName) {

        // Looks up the update bean by this server's own name. Only when that exists and
        // refServerName is non-empty is a ref-type ServerAddressBean stored under refServerName.
        if (serverAddressUpdateParser == null) {
            return;
        }

        //获取动态地址下载的bean
        ServerAddressBean serverUpdateBean = serverAddressUpdateParser.getServerAddressUpdateBean(name);

        //判断是否存在动态地址下载的bean，是否存在ref的动态地址名
        if (serverUpdateBean != null && !TextUtils.isEmpty(refServerName)) {
            //创建一个用来存放已解析好的静态楼层服务号的bean
            ServerAddressBean refServerBean = new ServerAddressBean();
            //标记为ref类型
            refServerBean.setRefServerType(true);
            //解析socketAddress.xml获取到的动态地址名称
            refServerBean.setServerId(refServerName);
            //获取动态地址下载获取到说明地址
            refServerBean.setDescription(serverUpdateBean.getDescription());

            //获取serverUpdateBean里面的配置楼层集合
            ArrayList<ServerSiteBean> serverUpdateList = serverUpdateBean.getServerSiteBeans();

            // ArrayList.clone is shallow. Adding or removing sites on the original list does not
            // touch the ref copy, but the ServerSiteBean objects are shared.
            refServerBean.setServerSiteBeans((ArrayList<ServerSiteBean>) serverUpdateList.clone());
            //以动态地址下载的列表所对应的地址名为索引将解析好的数据put到容器中
            serverAddressUpdateParser.putRefServer(refServerName, refServerBean);
        }
    }
	
	/**
	 * 解析之后替换动态地址下载存储下来的楼层号
	 */
	private void replaceSite() {

		// Rewrites each parsed server whose name has an update bean, replacing its value list and
		// description with that bean's sites.
		if (serverAddressUpdateParser == null) {
			return;
		} else {

			ArrayList<AddressConfigBean> configArray = mSocketAddressBean.getServerList();
			if (configArray != null) {

				// 遍历socketAddress.xml中配置的需要替换的地址
				for (AddressConfigBean newAddressConfig : configArray) {

					// Unnamed servers cannot be matched to an update bean and keep their XML
					// addresses.
					if (newAddressConfig.getName() == null) {
						continue;
					}

					//根据socketAddress.xml中配置的需要替换的动态地址名称来获取serverAddress.bean中的对应的楼层
					ServerAddressBean newServerAddressUpdateBean = serverAddressUpdateParser.getServerAddressUpdateBean(newAddressConfig
							.getName());

					if (newServerAddressUpdateBean != null) {

						StringBuilder sbName = new StringBuilder();
                        StringBuilder sbAddress = new StringBuilder();

						//获取到的动态地址下载对应的地址楼层列表
						ArrayList<ServerSiteBean> siteBens = newServerAddressUpdateBean.getServerSiteBeans();

						// Ref-type beans built by refServer contribute their push port; others
						// contribute their normal port.
						boolean isRefType = newServerAddressUpdateBean.isRefServerType();
						boolean isSameAddress = false;

						for (int j = 0; j < siteBens.size(); j++) {
							ServerSiteBean bean = siteBens.get(j);

                            //获取本地拼接好的优选地址
							String currentIp = newAddressConfig.getDiskPriorityValue();
							//判断优选地址是否为空
							if(!TextUtils.isEmpty(currentIp)){
                                //判断新的地址与优选地址是否匹配
                                if (currentIp.contains(bean.getIp())) {
                                    isSameAddress = true;
                                }
                            }

							// Names are joined with "|" and no trailing separator, e.g. "A|B".
							sbName.append(bean.getName());
							if (j < siteBens.size() - 1) {
								sbName.append("|");
							}

							sbAddress.append(bean.getIp());
							sbAddress.append(":");

							if (isRefType) {
								sbAddress.append(bean.getPushPort());
							} else {
								sbAddress.append(bean.getPort());
							}

							if (!TextUtils.isEmpty(bean.getCompanyId())) {
								sbAddress.append(":");
								sbAddress.append(bean.getCompanyId());
							}
							if (j < siteBens.size() - 1) {
								sbAddress.append("|");
							}

						}


						// The same helper that splits the XML value attribute turns the joined
						// string into the new address list.
						ArrayList<String> addressList = FormatUtil.getAddressList(sbAddress.toString());

						newAddressConfig.setValue(addressList);
						newAddressConfig.setDescription(sbName.toString());
						//之前的优选地址不在新地址当中时，重新设置优选地址
						if(!isSameAddress && (addressList != null && addressList.size() > 0)){
							newAddressConfig.setPriorityValue(addressList.get(0));
							PreferencesUtil.putString(
									JalvirexInitializer.getInstance().getContext(),newAddressConfig.getName()+ "_PriorityValue",newAddressConfig.getPriorityValue());
						}
					}

				}
				Logger.d("更新替换Socket服务器地址：" , configArray);
			}

		}

	}

	/**
	 * Holds no resources to free; the parsed bean stays available after this call.
	 */
	@Override
	public void release() {
	}

	/**
	 * Matches the server name exactly and returns the first hit, or null when nothing matches or
	 * parsing produced no list.
	 */
	public AddressConfigBean getSrcAddressConfigBean(String addressConfigName) {
		AddressConfigBean destBean = null;
		if (mSocketAddressBean != null && mSocketAddressBean.getServerList() != null) {
			ArrayList<AddressConfigBean> mAddressConfigBeans = mSocketAddressBean.getServerList();
			for (AddressConfigBean bean : mAddressConfigBeans) {

				if (bean.getName().equals(addressConfigName)) {
					destBean = bean;
					break;
				}
			}
		}
		return destBean;
	}
	
	/**
	 * Same exact-name search, returning the priority value or "" when no server matches.
	 */
	public String getSrcAddressConfigValue(String addressConfigName) {
		String destValue = "";
		if (mSocketAddressBean != null && mSocketAddressBean.getServerList() != null) {
			
			ArrayList<AddressConfigBean> mAddressConfigBeans = mSocketAddressBean.getServerList();
			
			for (AddressConfigBean bean : mAddressConfigBeans) {
				
				if (bean.getName().equals(addressConfigName)) {
					destValue = bean.getPriorityValue();
					break;
				}
			}
		}
		return destValue;
	}

	/**
	 * Resolves urlName to its ref through ConfigManager first. Only a server whose name equals
	 * that ref matches; a null ref matches nothing, giving null.
	 */
	public AddressConfigBean getAddressConfigBean(String urlName) {
		String ref = ConfigManager.getInstance().getRefFromUrlName(urlName);
		AddressConfigBean destBean = null;
		if (mSocketAddressBean != null && mSocketAddressBean.getServerList() != null) {

			ArrayList<AddressConfigBean> mAddressConfigBeans = mSocketAddressBean.getServerList();

			for (AddressConfigBean bean : mAddressConfigBeans) {

				if (bean.getName().equals(ref)) {
					destBean = bean;
					break;
				}
			}
		}
		return destBean;
	}

	/**
	 * Ref-based counterpart of getSrcAddressConfigValue; returns "" when the ref matches no
	 * server.
	 */
	public String getAddressConfigValue(String urlName) {

		String ref = ConfigManager.getInstance().getRefFromUrlName(urlName);

		String destValue = "";
		if (mSocketAddressBean != null && mSocketAddressBean.getServerList() != null) {
			ArrayList<AddressConfigBean> mAddressConfigBeans = mSocketAddressBean.getServerList();
			for (AddressConfigBean bean : mAddressConfigBeans) {

				if (bean.getName().equals(ref)) {
					destValue = bean.getPriorityValue();
					break;
				}
			}
		}
		return destValue;
	}

	/**
	 * Returns the updateUrl attribute of the servers tag as stored on the bean.
	 */
	public String getUpdateUrl() {
		String updateUrl = "";
		if (this.mSocketAddressBean != null) {
			updateUrl = this.mSocketAddressBean.getUpdateUrl();
		}
		return updateUrl;
	}

	public String getUrlName(String value) {
		String urlName = null;
		if (mSocketAddressBean != null && mSocketAddressBean.getServerList() != null) {
			ArrayList<AddressConfigBean> mAddressConfigBeans = mSocketAddressBean.getServerList();
			for (AddressConfigBean bean : mAddressConfigBeans) {
				if (bean.getPriorityValue().contains(value)) {
					urlName = bean.getName();
					break;
				}
			}
		}
		return urlName;
	}

	/**
	 * Returns the bean's own list, not a copy; it is null until a servers end tag has been parsed.
	 */
	public ArrayList<AddressConfigBean> getAddressConfig() {
		return mSocketAddressBean.getServerList();
	}

	public SocketAddressBean getSocketAddressBean() {
		return mSocketAddressBean;
	}

}
