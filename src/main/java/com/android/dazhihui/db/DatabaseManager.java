/*
 * Keeps one on-device SQLite database holding watch-list stocks, three kinds of pushed messages,
 * news read marks and a generic key/value table, all behind a lazily built singleton. Most public
 * methods take a database from the inner helper, store it in the shared field db, run one query or
 * write, and then call close(), which closes whatever db and cursor the fields hold at that
 * moment. Message inserts trim their table before writing. Key/value puts update first and insert
 * only when no row matched. The helper builds the schema and moves older schema versions forward
 * to version 4.
 */
package com.android.dazhihui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.push.ActivityTracker.PublicMessage;
import com.android.dazhihui.push.ActivityTracker.TemplateMessage;
import com.android.dazhihui.push.ActivityTracker.WarnMessage;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/*
 * DatabaseManager 类
 * 管理应用程序的数据库信息
 */
public class DatabaseManager {

	// 单例
	private static DatabaseManager instance;

	/**
	 * Application context, used only to build the helper below.
	 */
	private Context context;
	// 对应的数据库
	private SQLiteDatabase db;
	// 对应的游标
	private Cursor cursor;
	// 辅助帮助类
	private DbHelper helper;

	/**
	 * Synchronized, so two threads making the first call cannot each build an instance; later
	 * calls return the same object.
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager(DzhApplication.getInstance().getApplicationContext());
		}
		return instance;
	}

	/**
	 * Only builds the helper; no database file is opened until a method asks the helper for one.
	 */
	private DatabaseManager(Context context) {
		this.context = context;
		helper = new DbHelper(this.context);
	}

	/**
	 * 插入自选股
	 * 
	 * @param selfStock
	 * 					自选股模型
	 */
	public void insertStock(SelfStock selfStock) {
		// Writes all twelve model fields, including self_type, into a new autoincremented row;
		// existing rows are not checked, so each call adds one row.
		db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("name", selfStock.getName());
		values.put("code", selfStock.getCode());
		values.put("type", selfStock.getType());
		values.put("decf_len", selfStock.getDecLen());
		values.put("close_price", selfStock.getClosePrice());
		values.put("latest_price", selfStock.getLatestPrice());
		values.put("loan", selfStock.isLoan());
		values.put("bulletin", selfStock.getBulletin());
		values.put("self_type", selfStock.getSelfType());
		values.put("trade_volumn", selfStock.getTradeVolumn());
		values.put("trade_numbers", selfStock.getTradeNumbers());
		values.put("ping_top", selfStock.getPingTop());
		db.insert("self_stock", null, values);
		close();
	}

	/**
	 * 更新自选股
	 * 
	 * @param selfStock
	 * 					自选股模型
	 */
	public void updateStock(SelfStock selfStock) {
		// Rows are matched by code alone, so every row with this code is rewritten whatever its
		// self_type; code and self_type are not in the values and stay unchanged.
		db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("name", selfStock.getName());
		values.put("type", selfStock.getType());
		values.put("decf_len", selfStock.getDecLen());
		values.put("close_price", selfStock.getClosePrice());
		values.put("latest_price", selfStock.getLatestPrice());
		values.put("loan", selfStock.isLoan());
		values.put("bulletin", selfStock.getBulletin());
		values.put("trade_volumn", selfStock.getTradeVolumn());
		values.put("trade_numbers", selfStock.getTradeNumbers());
		values.put("ping_top", selfStock.getPingTop());
		String[] args = { selfStock.getCode() };
		db.update("self_stock", values, "code = ?", args);
		close();
	}

	/**
	 * 删除自选股
	 * 
	 * @param stockCode
	 *            	自选股股票代码
	 * @param selfType
	 *            	自选股类型
	 */
	public void deleteStock(String stockCode, String selfType) {
		// Both code and self_type must match, so the same code under another self type is kept.
		db = getWritableDb();
		String[] args = { stockCode, selfType };
		db.delete("self_stock", "code = ? and self_type = ?", args);
		close();
	}
	
	/**
	 * 根据自选股类型删除自选股信息
	 * 
	 * @param selfType
	 *            	自选股类型
	 */
	public void deleteStocksByType(String selfType) {
		db = getWritableDb();
		String[] args = { selfType };
		db.delete("self_stock", "self_type = ?", args);
		close();
	}

	/**
	 * 根据自选股类型获取自选股列表
	 * 
	 * @param selfType
	 *            	自选股类型
	 * @return 自选股列表
	 */
	public Vector<SelfStock> getStocks(String selfType) {
		// Returns an empty vector when no row has this self type.
		db = getReadableDb();
		String sort = null;
		// Only self type "0" gets an ORDER BY (ping_top ascending); other types have no ORDER BY.
		if (String.valueOf(0).equals(selfType)) {
			sort = "ping_top ASC";
		}
		String[] args = { selfType };
		Vector<SelfStock> result = new Vector<SelfStock>();
		// All columns are selected and read by position, following the create statement: column 0
		// is self_stock_id and is skipped, 1 to 12 are name, code, type, decf_len, close_price,
		// latest_price, loan, bulletin, self_type, trade_volumn, trade_numbers and ping_top; loan
		// and ping_top become booleans, any non-zero value meaning true.
		Cursor cursor = db.query("self_stock", null, "self_type = ?", args, null, null, sort, null);
		if (cursor != null) {
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
				SelfStock stock = new SelfStock(cursor.getString(1),
						cursor.getString(2), cursor.getInt(3),
						cursor.getInt(4), cursor.getInt(5),
						cursor.getInt(6), (cursor.getInt(7) == 0 ? false
								: true), cursor.getInt(8),
								cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), (cursor.getInt(12) == 0 ? false
										: true));
				// Each row is put at the front, so the vector reverses cursor order: for type "0",
				// rows A (ping_top 0) then B (ping_top 1) come back as [B, A].
				result.add(0,stock);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		close();
		return result;
	}
	
	/**
	 * 插入单个推送的系统消息
	 * 
	 * @param message
	 * 					消息模型
	 */
	public void insertPublicMessage(PublicMessage message) {
		// Counts every row; at 100 or more only the cursor's first row is deleted, by its column 0
		// value (public_id), so a table of 100 drops to 99 and the insert below brings it back to
		// 100.
		db = getReadableDb();
		Cursor cursor = db.query("push_public_table", null, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() >= 100) {
			// 超过最大存储数，删除最前面的数据
			if (cursor.moveToFirst()) {
				String id = cursor.getString(0);
				String[] args = new String[] { id };
				db.delete("push_public_table", "public_id = ?", args);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// The read handle is closed before a writable one is fetched for the insert.
		close();
		
		db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("public_message_id", message.messageId);
		values.put("public_name", message.name);
		values.put("public_code", message.code);
		values.put("public_type", message.type);
		values.put("public_param", message.param);
		// The key must match the column name spelled the same way in the create statement; both
		// change together.
		values.put("pubic_message", message.message);
		// public_push_time is a TEXT column, so the long time is stored as text and parsed back by
		// the readers.
		values.put("public_push_time", message.pushTime);
		db.insert("push_public_table", null, values);
		close();
	}
	
	/**
	 * 获取所有推送的系统消息并以时间排序
	 * 
	 * @return 消息列表
	 */
	public List<PublicMessage> getPublicMessages() {
		// Sorting is on a TEXT column and so compares text, not numbers: "999" sorts before "1000"
		// in descending order, while times with the same number of digits sort by value.
		db = getReadableDb();
		List<PublicMessage> result = new ArrayList<PublicMessage>();
		Cursor cursor = db.query("push_public_table", null, null, null, null,
				null, "public_push_time DESC");
		if (cursor != null) {
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor
					.moveToNext()) {
				PublicMessage pm = new PublicMessage();
				// Columns are read by position: 0 is public_id and skipped, 1 to 7 follow the
				// create order.
				pm.messageId = cursor.getInt(1);
				pm.name = cursor.getString(2);
				pm.code = cursor.getString(3);
				pm.type = (byte) cursor.getInt(4);
				pm.param = cursor.getString(5);
				pm.message = cursor.getString(6);
				// A stored time that is not a numeric string makes Long.parseLong throw, and the
				// exception leaves this method.
				pm.pushTime = Long.parseLong(cursor.getString(7));
				result.add(pm);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		close();
		return result;
	}
	
	/**
	 * 获取最新推送的系统消息
	 * 
	 * @return 消息模型
	 */
	public PublicMessage getLatestPublicMessage() {
		// Same query as the list reader, but only the first row is turned into a message; returns
		// null when the table is empty.
		db = getReadableDb();
		PublicMessage pm = null;
		Cursor cursor = db.query("push_public_table", null, null, null, null,
				null, "public_push_time DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				pm = new PublicMessage();
				pm.messageId = cursor.getInt(1);
				pm.name = cursor.getString(2);
				pm.code = cursor.getString(3);
				pm.type = (byte) cursor.getInt(4);
				pm.param = cursor.getString(5);
				pm.message = cursor.getString(6);
				pm.pushTime = Long.parseLong(cursor.getString(7));
			}
			if (cursor != null) {
				cursor.close();
			}
			close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return pm;
	}
	
	/**
	 * 插入单个推送的预警消息
	 * 
	 * @param message
	 * 					消息模型
	 */
	public void insertWarnMessage(WarnMessage message) {
		// Same trimming as for public messages, keyed on warn_id: one row goes when 100 or more
		// exist, then the new message is inserted.
		db = getReadableDb();
		Cursor cursor = db.query("push_warn_table", null, null, null, null,	null, null);
		if (cursor != null && cursor.getCount() >= 100) {
			// 超过最大存储数，删除最前面的数据
			if (cursor.moveToFirst()) {
				String id = cursor.getString(0);
				String[] args = new String[] { id };
				db.delete("push_warn_table", "warn_id = ?", args);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		close();
		
		db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("warn_message_id", message.messageId);
		values.put("warn_name", message.name);
		values.put("warn_code", message.code);
		values.put("warn_message", message.message);
		values.put("warn_time", message.time);
		db.insert("push_warn_table", null, values);
		close();
	}
	
	/**
	 * 获取所有推送的预警消息并以时间排序
	 * 
	 * @return 消息列表
	 */
	public List<WarnMessage> getWarnMessages() {
		// Columns 1 to 5 are warn_message_id, warn_name, warn_code, warn_message and warn_time;
		// warn_time is TEXT, so the descending sort compares text.
		db = getReadableDb();
		List<WarnMessage> result = new ArrayList<WarnMessage>();
		Cursor cursor = db.query("push_warn_table", null, null, null, null,
				null, "warn_time DESC");
		if (cursor != null) {
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor
					.moveToNext()) {
				WarnMessage pm = new WarnMessage();
				pm.messageId = cursor.getInt(1);
				pm.name = cursor.getString(2);
				pm.code = cursor.getString(3);
				pm.message = cursor.getString(4);
				pm.time = Long.parseLong(cursor.getString(5));
				result.add(pm);
			}
			// Here the cursor is closed inside the null check, before close() releases the
			// database.
			cursor.close();
		}
		close();
		return result;
	}
	
	/**
	 * 获取最新推送的预警消息
	 * 
	 * @return 消息模型
	 */
	public WarnMessage getLatestWarnMessage() {
		// Returns the first row of the time-descending query, or null when the table is empty.
		db = getReadableDb();
		WarnMessage pm = null;
		Cursor cursor = db.query("push_warn_table", null, null, null, null,
				null, "warn_time DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				pm = new WarnMessage();
				pm.messageId = cursor.getInt(1);
				pm.name = cursor.getString(2);
				pm.code = cursor.getString(3);
				pm.message = cursor.getString(4);
				pm.time = Long.parseLong(cursor.getString(5));
			}
			if (cursor != null) {
				cursor.close();
			}
			close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return pm;
	}
	
	/**
	 * 插入单个推送的消息模板消息
	 * 
	 * @param message
	 * 					模板消息模型
	 */
	public void insertTemplate(TemplateMessage message) {
		// The count covers only rows of this template_message_type, so each type keeps up to 100
		// rows of its own and an insert deletes only that type's first row.
		db = getReadableDb();
		String[] args = { String.valueOf(message.messageType) };
		Cursor cursor = db.query("push_template_table", null, "template_message_type = ?", args, null, null, null);
		if (cursor != null && cursor.getCount() >= 100) {
			// 超过最大存储数，删除最前面的数据
			if (cursor.moveToFirst()) {
				String id = cursor.getString(0);
				db.delete("push_template_table", "template_id = ?", new String[] { id });
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		close();
		
		db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("template_message_id", message.messageId);
		values.put("template_redirect", message.redirect);
		values.put("template_type", message.type);
		values.put("template_url", message.url);
		values.put("template_code", message.code);
		values.put("template_message", message.message);
		values.put("template_message_type", message.messageType);
		values.put("template_time", message.time);
		db.insert("push_template_table", null, values);
		close();
	}
	
	/**
	 * 根据模板消息类型获取所有推送消息并以时间排序
	 * 
	 * @param messageType
	 * 			模板消息类型
	 * @return 消息列表
	 */
	public List<TemplateMessage> getTemplates(int messageType) {
		// Columns 1 to 8 are read in create order; template_type is read with getInt and
		// template_time is parsed from text.
		db = getReadableDb();
		List<TemplateMessage> result = new ArrayList<TemplateMessage>();
		String[] args = { String.valueOf(messageType) };
		Cursor cursor = db.query("push_template_table", null, "template_message_type = ?", args, null, null,
				"template_time DESC");
		if (cursor != null) {
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor
					.moveToNext()) {
				TemplateMessage pm = new TemplateMessage();
				pm.messageId = cursor.getInt(1);
				pm.redirect = cursor.getString(2);
				pm.type = cursor.getInt(3);
				pm.url = cursor.getString(4);
				pm.code = cursor.getString(5);
				pm.message = cursor.getString(6);
				pm.messageType = cursor.getInt(7);
				pm.time = Long.parseLong(cursor.getString(8));
				
				result.add(pm);
			}
			cursor.close();
		}
		close();
		return result;
	}
	
	/**
	 * 获取最新的某类模板消息
	 * 
	 * @param messageType
	 * 			模板消息类型
	 * @return 消息模型
	 */
	public TemplateMessage getLatestTemplate(int messageType) {
		// Returns null when no row has this message type; otherwise the first row of the
		// time-descending query.
		db = getReadableDb();
		TemplateMessage pm = null;
		String[] args = { String.valueOf(messageType) };
		Cursor cursor = db.query("push_template_table", null, "template_message_type = ?", args, null, null,
				"template_time DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				pm = new TemplateMessage();
				pm.messageId = cursor.getInt(1);
				pm.redirect = cursor.getString(2);
				pm.type = cursor.getInt(3);
				pm.url = cursor.getString(4);
				pm.code = cursor.getString(5);
				pm.message = cursor.getString(6);
				pm.messageType = cursor.getInt(7);
				pm.time = Long.parseLong(cursor.getString(8));
			}
			if (cursor != null) {
				cursor.close();
			}
			close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return pm;
	}
	
	/**
	 * 根据新闻类型清除表中多余的记录
	 * 
	 * @param db
	 * 			数据库引用
	 * @param type
	 * 			新闻类型
	 */
	public void cleanExpiredRecords(SQLiteDatabase db, int type) {
		// 校验已读新闻个数
		this.db = db;
		// Uses the caller's open database and stores it in the shared db field, so a later close()
		// also closes it; this method never closes it, and markRead does so after the call.
		Cursor curCheck = this.db.query("read_marks", null, "news_type =?",
				new String[] { String.valueOf(type) }, null, null, null);
		if (null != curCheck) {
			int count = curCheck.getCount();
			curCheck.close();
			// Only counts above 300 trigger a delete: 305 rows of one type keep the 300 with the
			// largest time and drop 5, while exactly 300 rows are left alone.
			if (count > 300) {
				Functions.log(">>> cleanExpiredRecord");
				// The int type is joined straight into the SQL, and the inner SELECT picks the _id
				// values of the newest 300 rows of that type; every other row of the type is
				// deleted.
				String sql = "DELETE FROM read_marks WHERE news_type = "
						+ type
						+ " and _id NOT IN  (SELECT _id FROM read_marks where news_type = "
						+ type + " ORDER BY time DESC LIMIT 300)";
				this.db.execSQL(sql);
			} else {
				Functions.log(">>> RmsAdapter type " + type
						+ " items number: " + count);
			}
		}
	}

	/**
	 * 查询是否已阅读
	 * 
	 * @param type
	 * 			新闻类型
	 * @param item
	 * 			新闻唯一标志
	 * @return 如果已阅读，返回true
	 */
	public boolean isRead(int type, String item) {
		// True when at least one read mark has both this news type and this item id.
		String[] args = { String.valueOf(type), item };
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("read_marks", null, // column need
				"news_type = ? and item_id = ?", // WHERE clause
				args, // WHERE clause arguments
				null, // group by
				null, // having
				null, // order by
				null); // limit
		if (null != cursor) {
			cursor.moveToFirst();
			// The result depends only on getCount, so the moveToFirst call above has no effect on
			// it.
			boolean result = cursor.getCount() > 0 ? true : false;
			cursor.close();
			close();
			return result;
		}
		close();
		return false;
	}

	/**
	 * 将新闻信息的已读状态写入数据库
	 * 
	 * @param type
	 * 			新闻类型
	 * @param item
	 * 			新闻唯一标志
	 * @param time
	 * 			标记为已读的时间
	 */
	public void markRead(int type, String item, int time) {
		// The update matches item_id only, so a mark with the same item id under another news type
		// is moved to this type and its time replaced; a new row is inserted only when nothing was
		// updated.
		ContentValues values = new ContentValues();
		values.put("news_type", type);
		values.put("item_id", item);
		values.put("time", time);
		db = helper.getWritableDatabase();
		int updateRes = db.update("read_marks", values, "item_id" + "=?",new String[]{item});
		if (updateRes == 0) {
			db.insert("read_marks", null, values);
		}
		// Runs the trim on the same open database before it is closed on the next line.
		cleanExpiredRecords(db, type);
		db.close();
	}

	/**
	 * 存放byte数组
	 * 
	 * @param key
	 * 			键值
	 * @param value
	 * 			保存的数组
	 */
	public void putBytes(String key, byte[] value) {
		// Update-then-insert keeps one row per key as long as keys are written only through these
		// put methods, since the key column has no unique constraint.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		String[] args = { key };
		values.put("key", key);
		values.put("data", value);
		int updateRes = db
				.update("dzh_table", values, "key" + " = ?", args);
		if (updateRes == 0){
			db.insert("dzh_table", null, values);
		}
		close();
	}

	/**
	 * 存入int类型值
	 * 
	 * @param key
	 * 			键值
	 * @param value
	 * 			保存的值
	 */
	public void putInt(String key, int value) {
		// The int goes into a column declared TEXT, so it is stored as text and getInt converts it
		// back.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		String[] args = { key };
		values.put("key", key);
		values.put("data", value);
		int updateRes = db
				.update("dzh_table", values, "key" + " = ?", args);
		if (updateRes == 0){
			db.insert("dzh_table", null, values);
		}
		close();
	}

	/**
	 * 存入long类型值
	 * 
	 * @param key
	 * 			键值
	 * @param value
	 * 			保存的值
	 */
	public void putLong(String key, long value) {
		// Stored as text like putInt; among the getters below, getString can read it back as a
		// decimal string.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		String[] args = { key };
		values.put("key", key);
		values.put("data", value);
		int updateRes = db
				.update("dzh_table", values, "key" + " = ?", args);
		if (updateRes == 0){
			db.insert("dzh_table", null, values);
		}
		close();
	}

	/**
	 * 存入String类型值
	 * 
	 * @param key
	 * 			键值
	 * @param value
	 * 			保存的值
	 */
	public void putString(String key, String value) {
		// Same update-then-insert pattern as the other put methods, with the string stored
		// unchanged.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		String[] args = { key };
		values.put("key", key);
		values.put("data", value);
		int updateRes = db
				.update("dzh_table", values, "key" + " = ?", args);
		if (updateRes == 0){
			db.insert("dzh_table", null, values);
		}
		close();
	}

	/**
	 * 存储字符串数组
	 * 
	 * @param key
	 * 			键值
	 * @param value
	 * 			保存的数组
	 */
	public void putStringArray(String key, String[] value) {
		// Encodes the array as elements joined by '|' with '$' after the last, e.g. {"a","b"}
		// becomes "a|b$" and an empty array becomes the empty string; elements must not contain
		// '|' or '$' to read back unchanged.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++) {
			sb.append(value[i]);
			if (i == value.length - 1) {
				sb.append("$");
			} else {
				sb.append("|");
			}
		}
		String temp = sb.toString();
		String[] args = { key };
		values.put("key", key);
		values.put("data", temp);
		int updateRes = db.update("dzh_table", values, "key" + " = ?", args);
		if (updateRes == 0) {
			db.insert("dzh_table", null, values);
		}
		close();
	}

	/**
	 * 获得字符串值
	 * 
	 * @param key
	 * 			键值
	 * @return 保存的字符串
	 */
	public String getString(String key) {
		// Returns null when the key has no row or when any exception is thrown; the cursor goes
		// into the shared field so close() releases it.
		String result = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "key=?";
			String[] column = new String[] { "_id", "key", "data" };
			cursor = db.query("dzh_table", column, sql, new String[] { key }, null,
					null, null);
			int index = cursor.getColumnIndex("data");
			// With zero rows moveToFirst leaves the cursor before the first row, which is why the
			// count is checked before any read.
			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				close();
				return result;
			}
			result = cursor.getString(index);
		} catch (Exception e) {
			Functions.log(e.toString());
			result = null;
		}
		close();
		return result;
	}

	/**
	 * 获取int值
	 * 
	 * @param key
	 * 			键值
	 * @return 保存的int值
	 */
	public int getInt(String key) {
		// A missing key reads as 0.
		return getInt(key, 0);
	}

	/**
	 * 获取int值
	 * 
	 * @param key
	 * 			键值
	 * @param defValue
	 * 			默认值
	 * @return 保存的int值
	 */
	public int getInt(String key, int defValue) {
		// defValue is replaced by the stored value only when a row exists; on an exception it
		// keeps whatever value it held and is returned after logging.
		try {
			db = helper.getReadableDatabase();
			String sql = "key=?";
			String[] column = new String[] { "_id", "key", "data" };
			cursor = db.query("dzh_table", column, sql,
					new String[] { key }, null, null, null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				close();
				return defValue;
			}
			defValue = cursor.getInt(index);
		} catch (Exception e) {
			Functions.log(e.toString());
		}
		close();
		return defValue;
	}
	
	/**
	 * 获取byte数组
	 * 
	 * @param key
	 * 			键值
	 * @return 保存的数组
	 */
	public byte[] getBytes(String key) {
		// Returns null for a missing key or on any exception; otherwise the data column is read as
		// a blob.
		byte[] result = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "key=?";
			String[] column = new String[] { "_id", "key", "data" };
			cursor = db.query("dzh_table", column, sql,
					new String[] { key }, null, null, null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				close();
				return result;
			}
			result = cursor.getBlob(index);
		} catch (Exception e) {
			Functions.log(e.toString());
			result = null;
		}
		close();
		return result;
	}

	/**
	 * 获取String数组
	 * 
	 * @param key
	 * 			键值
	 * @return 保存的数组字符串
	 */
	public String[] getStringArray(String key) {
		// Decodes what putStringArray wrote: null for a missing key, an empty array for an empty
		// string.
		String[] result = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "key=?";
			String[] column = new String[] { "_id", "key", "data" };
			cursor = db.query("dzh_table", column, sql,
					new String[] { key }, null, null, null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count == 0) {
				close();
				return null;
			}
			String temp = cursor.getString(index);
			if (temp.length() == 0) {
				close();
				return new String[0];
			}
			int i = 0;
			Vector<String> v = new Vector<String>();
			StringBuffer sb = new StringBuffer();
			// 以'|'分隔各元素，遇到'$'结束
			while (temp.charAt(i) != '$') {
				if (temp.charAt(i) == '|') {
					v.addElement(sb.toString());
					sb = new StringBuffer();
				} else {
					sb.append(temp.charAt(i));
				}
				i++;
			}
			// The last element ends at '$' rather than '|', so it is added after the loop.
			v.addElement(sb.toString());
			result = new String[v.size()];
			v.toArray(result);
		} catch (Exception e) {
			Functions.log(e.toString());
		}
		close();
		return result;
	}

	/**
	 * 关闭对应的游标和数据库
	 */
	public void close() {
		// The cursor field is set only by the key/value getters; the other methods use local
		// cursors and close them themselves before calling this.
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.deactivate();
			cursor.close();
		}
	}

	/**
	 * 获取可写的数据库
	 * @return 可写的数据库实例
	 */
	public SQLiteDatabase getWritableDb() {
		// The helper reopens its database when the previous handle was closed, so each call after
		// close() gives a usable handle.
		return helper.getWritableDatabase();
	}

	/**
	 * 获取可读的数据库
	 * @return 可读的数据库实例
	 */
	public SQLiteDatabase getReadableDb() {
		// Used by the stock and message methods; the read-mark and key/value methods call the
		// helper directly.
		return helper.getReadableDatabase();
	}

	/**
	 * 数据库帮助类
	 *
	 */
	private class DbHelper extends SQLiteOpenHelper {

		/**
		 * Database file name and schema version 4; the helper runs onCreate for a new file and
		 * onUpgrade when the stored version is lower.
		 */
		public DbHelper(Context context) {
			super(context, "AJZQDAZHIHUI", null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// dzh_table's key column is not unique; one row per key is kept only by the
			// update-then-insert in the put methods.
			db.execSQL("create table if not exists dzh_table (_id integer primary key autoincrement, key text not null, data text not null);");
			db.execSQL("create table if not exists read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");
			db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
			db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
			db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
			db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Branches on the exact version pair; since the helper is built at version 4, only the
			// first branch is reached. From 1 or 2 the missing tables are created with ping_top
			// already present; from 3 self_stock is rebuilt.
			if (newVersion == 4) {
				if (oldVersion == 1) {
					db.execSQL("create table if not exists read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
				} else if (oldVersion == 2) {
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
				} else if (oldVersion == 3) {
					// 重建自选股表，新增 ping_top 列并迁移原有数据
					db.execSQL("ALTER TABLE self_stock RENAME TO self_stock_temp");
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					// Each old row is copied with 0 appended as ping_top, which works only while
					// the old table holds exactly the first twelve columns in the same order.
					db.execSQL("INSERT INTO self_stock SELECT *, 0 from self_stock_temp");
					db.execSQL("DROP TABLE self_stock_temp");
				}
			} else if (newVersion == 3) {
				if (oldVersion == 1) {
					db.execSQL("create table if not exists read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
				} else if (oldVersion == 2) {
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
				}
			} else if (newVersion == 2){
				// Moving from version 1 to version 2 adds only the read_marks table.
				if (oldVersion == 1){
					db.execSQL("create table if not exists read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");
				}
			} else {
				// Any other target version drops only dzh_table; onCreate then rebuilds it, and
				// the other tables stay because their creates use IF NOT EXISTS.
				db.execSQL("DROP TABLE IF EXISTS dzh_table");
				onCreate(db);
			}
		}
	}
}
