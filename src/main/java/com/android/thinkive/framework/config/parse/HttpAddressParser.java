/*
 * Loads the HTTP address configuration into one HttpAddressBean, made of rooms that each hold a
 * list of server AddressConfigBeans. The XML resource name comes from the system config key
 * "http-address-xml" and falls back to "http_address". After parsing, one room is picked at random
 * as the priority room, favouring rooms with state 1. Each non-route server in that room then gets
 * a random domain, or a random IP when it has no domains, as its priority value. Lookup methods
 * search the priority room, or a room found by name, for a server by name or by address. The
 * changeRoom methods move the priority room to another state-1 room. getRoom, changeRoom and the
 * room lookups go through the room list, so they need parseXml to have filled it first.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.HttpAddressBean;
import com.android.thinkive.framework.config.HttpAddressBean.Room;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpAddressParser implements IParse {
	private Context mContext;
	/**
	 * The single bean that parseXml fills and that every other method reads or updates;
	 * getHttpAddressBean hands it out directly.
	 */
	private HttpAddressBean mHttpAddressBean;

	public HttpAddressParser( Context context ){
		mContext = context;
		mHttpAddressBean = new HttpAddressBean();
	}

	@Override
	public void parseXml( String dirName ){
		String address = ConfigManager.getInstance().getSystemConfigValue( "http-address-xml" );

		if( TextUtils.isEmpty( address ) ){
			address = "http_address";
		}

		int resourceId = ResourceUtil.getResourceID( mContext, "xml", address );

		if( resourceId <= 0 ){
			Log.d( "can't find http_address.xml file in xml dir!!!,return" );

			return;
		}

		XmlResourceParser parser = mContext.getResources().getXml( resourceId );
		Room mRoom = null;
		ArrayList< Room > mRooms = null;
		ArrayList< AddressConfigBean > mValues = null;
		AddressConfigBean mAddressConfigBean = null;

		try{
			for( int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next() ){
				switch( eventType ){
					case XmlPullParser.START_TAG:
						String name = parser.getName();

						if( name.equals( "rooms" ) ){
							mRooms = new ArrayList< Room >();
							mHttpAddressBean.setDescription( parser.getAttributeValue( null, "description" ) );
							mHttpAddressBean.setSpeedUrl( parser.getAttributeValue( null, "speedUrl" ) );

							try{
								// This catch also covers parseInt's NumberFormatException, so a
								// missing or non-numeric speedTime becomes 1000.
								int speedTime = Integer.parseInt( parser.getAttributeValue( null, "speedTime" ) );

								mHttpAddressBean.setSpeedTime( speedTime );
							}catch( Exception e ){
								mHttpAddressBean.setSpeedTime( 1000 );
							}

							mHttpAddressBean.setUpdateUrl( parser.getAttributeValue( null, "updateUrl" ) );
							mHttpAddressBean.setUpdateCompanyId( parser.getAttributeValue( null, "updateCompanyId" ) );
							mHttpAddressBean.setUpdateSystemId( parser.getAttributeValue( null, "updateSystemId" ) );
							mHttpAddressBean.setRoomMode( parser.getAttributeValue( null, "roomMode" ) );
						}else if( name.equals( "room" ) ){
							// A fresh server list is started for each room, so every server ends
							// up in the room whose tags enclose it.
							mValues = new ArrayList< AddressConfigBean >();
							mRoom = new HttpAddressBean.Room();
							mRoom.setDescription( parser.getAttributeValue( null, "description" ) );
							mRoom.setName( parser.getAttributeValue( null, "name" ) );
							// state is parsed with no fallback; a missing or non-numeric value
							// throws NumberFormatException out of parseXml.
							mRoom.setState( Integer.parseInt( parser.getAttributeValue( null, "state" ) ) );
							mRoom.setMainSite( parser.getAttributeValue( null, "mainsite" ) );
						}else if( name.equals( "server" ) ){
							mAddressConfigBean = new AddressConfigBean();
							mAddressConfigBean.setName( parser.getAttributeValue( null, "name" ) );
							mAddressConfigBean.setRoute( Boolean.parseBoolean( parser.getAttributeValue( null, "route" ) ) );
							mAddressConfigBean.setDescription( parser.getAttributeValue( null, "description" ) );

							ArrayList< String > domainList = FormatUtil.getAddressList( parser.getAttributeValue( null, "domain" ) );

							mAddressConfigBean.setDomainList( domainList );

							ArrayList< String > ipList = FormatUtil.getAddressList( parser.getAttributeValue( null, "ip" ) );

							mAddressConfigBean.setIpList( ipList );

							// The combined value list puts every domain before every IP, in
							// attribute order.
							ArrayList< String > priorityValue = new ArrayList< String >();

							priorityValue.addAll( domainList );
							priorityValue.addAll( ipList );
							mAddressConfigBean.setValue( priorityValue );

							String timeOut = parser.getAttributeValue( null, "timeout" );

							// Defaults when an attribute is absent or empty: timeout -1, retry 0,
							// method "post".
							if( TextUtils.isEmpty( timeOut ) ){
								mAddressConfigBean.setTimeout( -1 );
							}else{
								mAddressConfigBean.setTimeout( Integer.parseInt( timeOut ) );
							}

							String retry = parser.getAttributeValue( null, "retry" );

							if( TextUtils.isEmpty( retry ) ){
								mAddressConfigBean.setRetry( 0 );
							}else{
								mAddressConfigBean.setRetry( Integer.parseInt( retry ) );
							}

							String method = parser.getAttributeValue( null, "method" );

							if( TextUtils.isEmpty( method ) ){
								mAddressConfigBean.setMethod( "post" );
							}else{
								mAddressConfigBean.setMethod( method );
							}

							mAddressConfigBean.setCertificatePath( parser.getAttributeValue( null, "certificatePath" ) );
							// speedUrl is read on the rooms start tag, so a server gets it only
							// when the server appears after that tag.
							mAddressConfigBean.setSpeedPath( mHttpAddressBean.getSpeedUrl() );
							mAddressConfigBean.setValidValue( new ArrayList< String >() );
						}

						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();

						if( name.equals( "server" ) ){
							mValues.add( mAddressConfigBean );
						}else if( name.equals( "room" ) ){
							mRoom.setServerList( mValues );
							mRooms.add( mRoom );
						}else if( name.equals( "rooms" ) ){
							mHttpAddressBean.setRoomList( mRooms );
						}

						break;
					default:
						break;
				}
			}
		}catch( XmlPullParserException e ){
			e.printStackTrace();
		}catch( IOException e ){
			e.printStackTrace();
		}finally{
			parser.close();
		}

		// The room list is set only when the rooms end tag is reached. If that tag is missing, or
		// parsing stopped before it, no priority room is chosen.
		if( mHttpAddressBean.getRoomList() != null ){
			initSetRoomAddress();
		}
	}

	/**
	 * 随机选择当前机房地址
	 */
	private void initSetRoomAddress(){
		ArrayList< Room > allRoom = mHttpAddressBean.getRoomList();
		ArrayList< Room > validRoom = new ArrayList< Room >();
		ArrayList< Room > invalidRoom = new ArrayList< Room >();

		// 配置状态为1的房间列表
		for( Room room : allRoom ){
			if( room.getState() == 1 ){// 有效机房
				validRoom.add( room );
			}else{
				invalidRoom.add( room );
			}
		}

		// Example: with rooms A (state 1), B (state 0) and C (state 1), the random pick is between
		// A and C. B can be picked only when no room has state 1. With no rooms at all, the method
		// returns and no priority room is set.
		if( validRoom.size() > 0 ){// 有有效机房
			int index = RandomUtil.getRandom( validRoom.size() );

			mHttpAddressBean.setPriorityRoom( validRoom.get( index ) );
		}else if( invalidRoom.size() > 0 ){// 无有效机房，浮动
			int index = RandomUtil.getRandom( invalidRoom.size() );

			mHttpAddressBean.setPriorityRoom( invalidRoom.get( index ) );
		}else{// 无机房，退出
			return;
		}

		ArrayList< AddressConfigBean > servers = mHttpAddressBean.getPriorityRoom().getServerList();

		if( servers != null && servers.size() > 0 ){
			for( AddressConfigBean server : servers ){
				// Route servers are skipped here, so their priority value is not set by this
				// class.
				if( !server.isRoute() ){
					randomChoiceAddress( server );
				}
			}
		}
	}

	/**
	 * 随机选择服务器地址，更新到server的prioritydomain
	 */
	private void randomChoiceAddress( AddressConfigBean ab ){
		ArrayList< String > domainList = ab.getDomainList();
		ArrayList< String > ipList = ab.getIpList();

		// Domains take precedence: the IP list is used only when the domain list is empty.
		if( domainList.size() > 0 ){
			int indexA = RandomUtil.getRandom( domainList.size() );
			String teamMemberA = domainList.get( indexA );

			ab.setPriorityValue( teamMemberA );
		}else{
			int indexB = RandomUtil.getRandom( ipList.size() );
			String teamMemberB = ipList.get( indexB );

			ab.setPriorityValue( teamMemberB );
		}
	}

	@Override
	public void release(){
	}

	/**
	 * 获取当前机房中指定名称的地址配置
	 *
	 * @param key 地址配置名称
	 */
	public AddressConfigBean getAddressConfigBean( String key ){
		AddressConfigBean value = null;
		Room priorityRoom = mHttpAddressBean.getPriorityRoom();

		if( priorityRoom != null ){
			ArrayList< AddressConfigBean > serverList = priorityRoom.getServerList();

			for( AddressConfigBean addressConfigBean : serverList ){
				if( addressConfigBean.getName().equals( key ) ){
					value = addressConfigBean;

					return value;
				}
			}
		}

		return value;
	}

	/**
	 * 获取指定机房中指定名称的地址配置
	 *
	 * @param room 机房名称
	 * @param key 地址配置名称
	 */
	public AddressConfigBean getAddressConfigBean( String room, String key ){
		AddressConfigBean value = null;
		Room mRoom = getRoom( room );

		if( mRoom != null ){
			ArrayList< AddressConfigBean > serverList = mRoom.getServerList();

			for( AddressConfigBean addressConfigBean : serverList ){
				if( addressConfigBean.getName().equals( key ) ){
					value = addressConfigBean;

					return value;
				}
			}
		}

		return value;
	}

	/**
	 * 通过URL字符串取证书路径
	 *
	 * @param url URL地址 domin:port URL字符串
	 */
	public String getCertificatePath( String url ){
		if( mHttpAddressBean != null && mHttpAddressBean.getPriorityRoom() != null && mHttpAddressBean.getPriorityRoom().getServerList() != null ){
			for( AddressConfigBean values : mHttpAddressBean.getPriorityRoom().getServerList() ){
				if( values.getPriorityValue().contains( url ) ){
					return values.getCertificatePath();
				}
			}
		}

		return null;
	}

	/**
	 * 根据地址找路由名字
	 */
	public String getUrlName( String url ){
		if( mHttpAddressBean.getPriorityRoom() != null && mHttpAddressBean.getPriorityRoom().getServerList() != null ){
			for( AddressConfigBean addressConfigBean : mHttpAddressBean.getPriorityRoom().getServerList() ){
				if( addressConfigBean.getPriorityValue().contains( url ) ){
					return addressConfigBean.getName();
				}
			}
		}

		return null;
	}

	/**
	 * 获取当前机房地址列表
	 */
	public ArrayList< AddressConfigBean > getAddressConfig(){
		if( mHttpAddressBean.getPriorityRoom() != null ){
			return mHttpAddressBean.getPriorityRoom().getServerList();
		}

		return null;
	}

	/**
	 * 获取地址
	 */
	public String getAddressConfigValue( String key ){
		String value = "";

		if( mHttpAddressBean.getPriorityRoom() != null && mHttpAddressBean.getPriorityRoom().getServerList() != null ){
			for( AddressConfigBean addressConfigBean : mHttpAddressBean.getPriorityRoom().getServerList() ){
				if( addressConfigBean.getName().equals( key ) ){
					value = addressConfigBean.getPriorityValue();

					return value;
				}
			}
		}

		return value;
	}

	/**
	 * Acts only when there is no priority room or its state is not 1. It then moves to the first
	 * state-1 room in list order whose name differs from the current one. If there is none, the
	 * priority room stays unchanged.
	 */
	public void changeRoom(){
		Room priorityRoom = mHttpAddressBean.getPriorityRoom();

		if( priorityRoom == null || priorityRoom.getState() != 1 ){
			for( Room room : mHttpAddressBean.getRoomList() ){
				if( ( priorityRoom == null || !priorityRoom.getName().equals( room.getName() ) ) && room.getState() == 1 ){
					mHttpAddressBean.setPriorityRoom( room );

					break;
				}
			}
		}
	}

	/**
	 * Switches only to a room with that exact name and state 1, and returns false without changing
	 * anything otherwise. randomChoiceAddress is not run for the new room.
	 */
	public boolean changeRoom( String roomName ){
		for( Room room : mHttpAddressBean.getRoomList() ){
			if( room.getName().equals( roomName ) && room.getState() == 1 ){
				mHttpAddressBean.setPriorityRoom( room );

				return true;
			}
		}

		return false;
	}

	public HttpAddressBean getHttpAddressBean(){
		return mHttpAddressBean;
	}

	public Room getCurrentRoom(){
		return mHttpAddressBean.getPriorityRoom();
	}

	public ArrayList< HttpAddressBean.Room > getAllRoom(){
		return mHttpAddressBean.getRoomList();
	}

	/**
	 * Returns the first room whose name equals roomName, or null when there is none.
	 */
	public Room getRoom( String roomName ){
		for( Room room : mHttpAddressBean.getRoomList() ){
			if( room.getName().equals( roomName ) ){
				return room;
			}
		}

		return null;
	}
}
