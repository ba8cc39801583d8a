/*
 * Rewrites the "1325" entry of a QueryResult. That entry is a comma-separated string whose first
 * element is a field count and whose remaining elements are field codes. Each appendXxxGroup
 * method appends its own fixed list of codes and raises the count by exactly the number of entries
 * it appends. Every append method follows the same path: read the entry, split off the count at
 * the first comma, build the new string, write it back into the same QueryResult and return that
 * instance. Calls can therefore be chained, each later call sees the previous call's output, and
 * the order of calls sets the order of codes in the final list. loadColumnPair is separate: it
 * reads a stored string array from AppSettings and splits its first two elements into a two-row
 * table.
 */
package com.android.dazhihui.ui.delegate.helper;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 *
 * 用以创建交易查询请求的字段列
 *
 * 字段 "1325" 的格式为 "字段数,字段码,字段码,..."，各 append 方法在其后追加固定的字段码并更新字段数
 *
 */
public class QueryCodeBuilder {

	/**
	 * Returns a two-row array: row 0 comes from splitting element 0 of the stored array on commas,
	 * and row 1 from element 1. For example, a stored {"a,b", "x,y"} gives {{"a","b"},{"x","y"}}.
	 * The two rows are not checked to have the same length.
	 */
	public static String[][] loadColumnPair(String configName) {
		String[] tmpPair = AppSettings.getInstance().getStringArray(TradeSession.columnConfig, configName);
		String[][] returnPair = new String[2][];
		// When nothing is stored, both rows become a single empty string, the same shape
		// String.split produces for an empty input, so callers see one form in both branches.
		if (tmpPair == null) {
			returnPair[0] = new String[] { "" };
			returnPair[1] = new String[] { "" };
		} else {
			// Needs at least two elements when the array exists; a shorter array throws
			// ArrayIndexOutOfBoundsException. String.split drops trailing empty entries, so "a,b,"
			// yields two items, not three.
			returnPair[0] = tmpPair[0].split(",");
			returnPair[1] = tmpPair[1].split(",");
		}
		return returnPair;
	}

	/**
	 * Puts the 43 codes below after the existing ones and raises the count prefix by 43. Example:
	 * "3,a,b,c" becomes "46,a,b,c,12133,12131,...,12887", and "0," becomes "43,12133,...,12887".
	 */
	public static QueryResult appendFirstGroup(QueryResult aResult) {
		// The entry must be present and hold at least one comma; a null value fails at the indexOf
		// call with NullPointerException.
		String originStr = aResult.getString("1325");

		// With no comma, indexOf returns -1 and the substring call throws
		// StringIndexOutOfBoundsException, so even an empty list needs the form "0,".
		int firstCommaIndex = originStr.indexOf(",");
		// Everything before the first comma is the count; Integer.valueOf later throws
		// NumberFormatException if it is not a plain decimal integer, surrounding spaces included.
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		// Every code except the last is followed by a comma, so the buffer has no trailing
		// separator and can be placed right after the old codes.
		appendCodeBuffer.append("12133").append(",");
		appendCodeBuffer.append("12131").append(",");
		appendCodeBuffer.append("12139").append(",");
		appendCodeBuffer.append("12143").append(",");
		appendCodeBuffer.append("12123").append(",");
		appendCodeBuffer.append("12127").append(",");
		appendCodeBuffer.append("12029").append(",");
		appendCodeBuffer.append("12141").append(",");
		appendCodeBuffer.append("11125").append(",");
		appendCodeBuffer.append("12155").append(",");
		appendCodeBuffer.append("12153").append(",");
		appendCodeBuffer.append("12145").append(",");
		appendCodeBuffer.append("12051").append(",");
		appendCodeBuffer.append("12147").append(",");
		appendCodeBuffer.append("12149").append(",");
		appendCodeBuffer.append("12093").append(",");
		appendCodeBuffer.append("12097").append(",");
		appendCodeBuffer.append("12099").append(",");
		appendCodeBuffer.append("12181").append(",");
		appendCodeBuffer.append("12253").append(",");
		appendCodeBuffer.append("12327").append(",");
		appendCodeBuffer.append("12323").append(",");
		appendCodeBuffer.append("12325").append(",");
		appendCodeBuffer.append("12321").append(",");
		appendCodeBuffer.append("12353").append(",");
		appendCodeBuffer.append("12243").append(",");
		appendCodeBuffer.append("12255").append(",");
		appendCodeBuffer.append("12369").append(",");
		appendCodeBuffer.append("12371").append(",");
		appendCodeBuffer.append("12423").append(",");
		appendCodeBuffer.append("12953").append(",");
		appendCodeBuffer.append("12959").append(",");
		appendCodeBuffer.append("12413").append(",");
		appendCodeBuffer.append("12351").append(",");
		appendCodeBuffer.append("12973").append(",");
		appendCodeBuffer.append("12975").append(",");
		appendCodeBuffer.append("12241").append(",");
		appendCodeBuffer.append("12535").append(",");
		appendCodeBuffer.append("12417").append(",");
		appendCodeBuffer.append("22017").append(",");
		appendCodeBuffer.append("22019").append(",");
		appendCodeBuffer.append("12893").append(",");
		appendCodeBuffer.append("12887");

		// The prefix is taken as given and the codes after it are not counted, so a prefix that is
		// off stays off by the same amount after the addition.
		int originCount = Integer.valueOf(fieldCountStr);
		// Everything after the first comma is kept unchanged, including order and any codes
		// already present. Calling this method twice therefore appends the 43 codes a second time
		// and adds 43 again.
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 43).append(",");
		// The old codes and their separating comma are written only when some exist. With "0," the
		// tail is empty and the result goes straight from the count to the new codes, with no
		// empty element such as "43,,12133".
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		// The new codes always go last, after whatever was already listed.
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		// The same QueryResult instance is returned, now holding the rewritten entry, so the
		// caller may chain another append call on it.
		return aResult;
	}

	/**
	 * Same steps as appendFirstGroup with 14 codes, so the prefix grows by 14. For example,
	 * "2,a,b" becomes "16,a,b,11105,...,11165". Code 12887 also closes the first group's list, so
	 * chaining both methods places it in the result twice.
	 */
	public static QueryResult appendSecondGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("11105").append(",");
		appendCodeBuffer.append("11133").append(",");
		appendCodeBuffer.append("11135").append(",");
		appendCodeBuffer.append("11141").append(",");
		appendCodeBuffer.append("11143").append(",");
		appendCodeBuffer.append("11137").append(",");
		appendCodeBuffer.append("11147").append(",");
		appendCodeBuffer.append("11151").append(",");
		appendCodeBuffer.append("11153").append(",");
		appendCodeBuffer.append("12887").append(",");
		appendCodeBuffer.append("22025").append(",");
		appendCodeBuffer.append("22065").append(",");
		appendCodeBuffer.append("22067").append(",");
		appendCodeBuffer.append("11165");

		// A failure here or in the substring calls happens before the put, so the QueryResult
		// keeps its old "1325" value when the prefix is malformed.
		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 14).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		// Returns the argument itself; no copy is made.
		return aResult;
	}

	/**
	 * Appends 7 codes and adds 7, for example "0," becomes
	 * "7,16807,16811,16817,16815,16813,16819,16821". The codes go in the listed order, not in
	 * numeric order.
	 */
	public static QueryResult appendThirdGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("16807").append(",");
		appendCodeBuffer.append("16811").append(",");
		appendCodeBuffer.append("16817").append(",");
		appendCodeBuffer.append("16815").append(",");
		appendCodeBuffer.append("16813").append(",");
		appendCodeBuffer.append("16819").append(",");
		appendCodeBuffer.append("16821");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 7).append(",");
		// With an empty tail only the count and the seven new codes are written.
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends the single code 12339, so the buffer holds no comma and the count rises by one. For
	 * example, "1,a" becomes "2,a,12339".
	 */
	public static QueryResult appendFourthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12339");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 1).append(",");
		// Here the separating comma comes only from this branch, since the single new code has
		// none of its own.
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends the single code 12459 and adds one, for example "0," becomes "1,12459". An entry
	 * lacking a numeric prefix throws before anything is written.
	 */
	public static QueryResult appendFifthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12459");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 1).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 4 codes and adds 4: "5,a,b,c,d,e" becomes "9,a,b,c,d,e,12427,12433,12801,12435".
	 */
	public static QueryResult appendSixthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12427").append(",");
		appendCodeBuffer.append("12433").append(",");
		appendCodeBuffer.append("12801").append(",");
		appendCodeBuffer.append("12435");

		// The count is parsed only after the new codes are built, but parsing still precedes the
		// write, so a bad prefix leaves the entry untouched.
		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 4).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 4 codes, all of which also appear in the first group's list, with 12099 placed
	 * before 12097 here. The prefix rises by 4 even when some of these codes are already present,
	 * for example after appendFirstGroup.
	 */
	public static QueryResult appendSeventhGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("11125").append(",");
		appendCodeBuffer.append("12093").append(",");
		appendCodeBuffer.append("12099").append(",");
		appendCodeBuffer.append("12097");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 4).append(",");
		// Existing codes are not compared with the new ones; nothing is removed or merged.
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 9 codes and adds 9, for example "4,a,b,c,d" becomes "13,a,b,c,d,11917,...,12375".
	 * Code 11165 also ends the second group's list.
	 */
	public static QueryResult appendEighthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("11917").append(",");
		appendCodeBuffer.append("11909").append(",");
		appendCodeBuffer.append("11913").append(",");
		appendCodeBuffer.append("11907").append(",");
		appendCodeBuffer.append("11165").append(",");
		appendCodeBuffer.append("11927").append(",");
		appendCodeBuffer.append("12087").append(",");
		appendCodeBuffer.append("11119").append(",");
		appendCodeBuffer.append("12375");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 9).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 13 codes and adds 13: a list starting "10," ends up starting "23," with the 13 codes
	 * after the original ten.
	 */
	public static QueryResult appendNinthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12693").append(",");
		appendCodeBuffer.append("12699").append(",");
		appendCodeBuffer.append("12703").append(",");
		appendCodeBuffer.append("12705").append(",");
		appendCodeBuffer.append("12709").append(",");
		appendCodeBuffer.append("12707").append(",");
		appendCodeBuffer.append("12697").append(",");
		appendCodeBuffer.append("12711").append(",");
		appendCodeBuffer.append("12899").append(",");
		appendCodeBuffer.append("12715").append(",");
		appendCodeBuffer.append("12719").append(",");
		appendCodeBuffer.append("12721").append(",");
		appendCodeBuffer.append("12997");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 13).append(",");
		// Keeps the original ten, or however many there were, ahead of the new thirteen.
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 6 codes and adds 6, for example "0," becomes
	 * "6,12849,12861,12863,12865,12855,12859".
	 */
	public static QueryResult appendTenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12849").append(",");
		appendCodeBuffer.append("12861").append(",");
		appendCodeBuffer.append("12863").append(",");
		appendCodeBuffer.append("12865").append(",");
		appendCodeBuffer.append("12855").append(",");
		appendCodeBuffer.append("12859");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 6).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 18 codes and adds 18, the second-largest group here after the first. For example,
	 * "2,a,b" becomes "20,a,b,12655,...,12995".
	 */
	public static QueryResult appendEleventhGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12655").append(",");
		appendCodeBuffer.append("12657").append(",");
		appendCodeBuffer.append("12667").append(",");
		appendCodeBuffer.append("12659").append(",");
		appendCodeBuffer.append("12661").append(",");
		appendCodeBuffer.append("12663").append(",");
		appendCodeBuffer.append("12665").append(",");
		appendCodeBuffer.append("12677").append(",");
		appendCodeBuffer.append("12775").append(",");
		appendCodeBuffer.append("12777").append(",");
		appendCodeBuffer.append("12779").append(",");
		appendCodeBuffer.append("12815").append(",");
		appendCodeBuffer.append("12817").append(",");
		appendCodeBuffer.append("12819").append(",");
		appendCodeBuffer.append("12821").append(",");
		appendCodeBuffer.append("12823").append(",");
		appendCodeBuffer.append("12987").append(",");
		appendCodeBuffer.append("12995");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 18).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 7 codes starting with 18011 and adds 7, for example "1,a" becomes
	 * "8,a,18011,...,12917".
	 */
	public static QueryResult appendTwelfthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("18011").append(",");
		appendCodeBuffer.append("12915").append(",");
		appendCodeBuffer.append("12913").append(",");
		appendCodeBuffer.append("12921").append(",");
		appendCodeBuffer.append("12919").append(",");
		appendCodeBuffer.append("12903").append(",");
		appendCodeBuffer.append("12917");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 7).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends the two codes 12345 and 12347 and adds 2, for example "0," becomes "2,12345,12347".
	 */
	public static QueryResult appendThirteenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12345").append(",");
		appendCodeBuffer.append("12347");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 2).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 3 codes and adds 3: "1,a" becomes "4,a,12437,12439,12441".
	 */
	public static QueryResult appendFourteenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12437").append(",");
		appendCodeBuffer.append("12439").append(",");
		appendCodeBuffer.append("12441");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 3).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 24 entries and adds 24. Code 12287 is listed twice, and the prefix counts entries,
	 * not distinct codes, so it still matches the number of elements after the count.
	 */
	public static QueryResult appendFifteenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12191").append(",");
		appendCodeBuffer.append("12195").append(",");
		appendCodeBuffer.append("12199").append(",");
		appendCodeBuffer.append("12207").append(",");
		appendCodeBuffer.append("12209").append(",");
		appendCodeBuffer.append("12211").append(",");
		appendCodeBuffer.append("12217").append(",");
		appendCodeBuffer.append("12219").append(",");
		appendCodeBuffer.append("12221").append(",");
		appendCodeBuffer.append("12215").append(",");
		appendCodeBuffer.append("12285").append(",");
		appendCodeBuffer.append("12287").append(",");
		appendCodeBuffer.append("12289").append(",");
		appendCodeBuffer.append("12291").append(",");
		appendCodeBuffer.append("12329").append(",");
		appendCodeBuffer.append("12341").append(",");
		appendCodeBuffer.append("12203").append(",");
		appendCodeBuffer.append("12249").append(",");
		// This entry repeats 12287 from above and is one of the 24 counted.
		appendCodeBuffer.append("12287").append(",");
		appendCodeBuffer.append("12403").append(",");
		appendCodeBuffer.append("12411").append(",");
		appendCodeBuffer.append("12407").append(",");
		appendCodeBuffer.append("12979").append(",");
		appendCodeBuffer.append("12419");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 24).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 6 codes and adds 6, for example "3,a,b,c" becomes "9,a,b,c,12389,...,12401".
	 */
	public static QueryResult appendSixteenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12389").append(",");
		appendCodeBuffer.append("12391").append(",");
		appendCodeBuffer.append("12395").append(",");
		appendCodeBuffer.append("12397").append(",");
		appendCodeBuffer.append("12399").append(",");
		appendCodeBuffer.append("12401");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 6).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 14 codes and adds 14, for example "0," becomes "14,12519,...,22033".
	 */
	public static QueryResult appendSeventeenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12519").append(",");
		appendCodeBuffer.append("12599").append(",");
		appendCodeBuffer.append("12601").append(",");
		appendCodeBuffer.append("12623").append(",");
		appendCodeBuffer.append("22027").append(",");
		appendCodeBuffer.append("22077").append(",");
		appendCodeBuffer.append("22079").append(",");
		appendCodeBuffer.append("22085").append(",");
		appendCodeBuffer.append("22087").append(",");
		appendCodeBuffer.append("22091").append(",");
		appendCodeBuffer.append("22093").append(",");
		appendCodeBuffer.append("22095").append(",");
		appendCodeBuffer.append("22097").append(",");
		appendCodeBuffer.append("22033");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 14).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 8 codes and adds 8. Codes 18013 and 18007 also appear in the nineteenth group, so
	 * chaining the two repeats them.
	 */
	public static QueryResult appendEighteenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("11149").append(",");
		appendCodeBuffer.append("12025").append(",");
		appendCodeBuffer.append("12935").append(",");
		appendCodeBuffer.append("12927").append(",");
		appendCodeBuffer.append("12925").append(",");
		appendCodeBuffer.append("18013").append(",");
		appendCodeBuffer.append("12557").append(",");
		appendCodeBuffer.append("18007");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 8).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 10 entries and adds 10. Codes 12941 and 12949 each appear twice in the list and
	 * count twice, keeping the prefix equal to the number of elements.
	 */
	public static QueryResult appendNineteenthGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12949").append(",");
		appendCodeBuffer.append("12941").append(",");
		appendCodeBuffer.append("12939").append(",");
		appendCodeBuffer.append("12511").append(",");
		appendCodeBuffer.append("12523").append(",");
		appendCodeBuffer.append("12941").append(",");
		appendCodeBuffer.append("12949").append(",");
		appendCodeBuffer.append("18013").append(",");
		appendCodeBuffer.append("12559").append(",");
		appendCodeBuffer.append("18007");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 10).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 22065 and 22067 and adds 2; both codes also appear in the second group's list.
	 */
	public static QueryResult appendTwentiethGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("22065").append(",");
		appendCodeBuffer.append("22067");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 2).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 17 entries and adds 17. Codes 12303 and 12299 each occur twice among them, and both
	 * occurrences are counted.
	 */
	public static QueryResult appendTwentyFirstGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12293").append(",");
		appendCodeBuffer.append("12295").append(",");
		appendCodeBuffer.append("12299").append(",");
		appendCodeBuffer.append("12301").append(",");
		appendCodeBuffer.append("12303").append(",");
		appendCodeBuffer.append("12311").append(",");
		appendCodeBuffer.append("12315").append(",");
		appendCodeBuffer.append("12317").append(",");
		appendCodeBuffer.append("12319").append(",");
		appendCodeBuffer.append("12383").append(",");
		appendCodeBuffer.append("12377").append(",");
		appendCodeBuffer.append("12455").append(",");
		appendCodeBuffer.append("12303").append(",");
		appendCodeBuffer.append("12521").append(",");
		appendCodeBuffer.append("12457").append(",");
		appendCodeBuffer.append("12977").append(",");
		appendCodeBuffer.append("12299");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 17).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 8 codes and adds 8, for example "2,a,b" becomes "10,a,b,12611,...,12605".
	 */
	public static QueryResult appendTwentySecondGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12611").append(",");
		appendCodeBuffer.append("12617").append(",");
		appendCodeBuffer.append("12615").append(",");
		appendCodeBuffer.append("12625").append(",");
		appendCodeBuffer.append("12619").append(",");
		appendCodeBuffer.append("12627").append(",");
		appendCodeBuffer.append("12621").append(",");
		appendCodeBuffer.append("12605");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 8).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		return aResult;
	}

	/**
	 * Appends 9 codes and adds 9, for example "0," becomes "9,12729,...,12771". Like every other
	 * group, it leaves the earlier codes in place.
	 */
	public static QueryResult appendTwentyThirdGroup(QueryResult aResult) {
		String originStr = aResult.getString("1325");

		int firstCommaIndex = originStr.indexOf(",");
		String fieldCountStr = originStr.substring(0, firstCommaIndex);
		StringBuilder codeBuffer = new StringBuilder();
		StringBuilder appendCodeBuffer = new StringBuilder();
		appendCodeBuffer.append("12729").append(",");
		appendCodeBuffer.append("12731").append(",");
		appendCodeBuffer.append("12733").append(",");
		appendCodeBuffer.append("12735").append(",");
		appendCodeBuffer.append("12737").append(",");
		appendCodeBuffer.append("12739").append(",");
		appendCodeBuffer.append("12741").append(",");
		appendCodeBuffer.append("12743").append(",");
		appendCodeBuffer.append("12771");

		int originCount = Integer.valueOf(fieldCountStr);
		String originFieldCodes = originStr.substring(firstCommaIndex + 1, originStr.length());

		// 填充字段常用列表中固定栏位数
		codeBuffer.append(originCount + 9).append(",");
		if (originFieldCodes != null && originFieldCodes.length() > 0) {
			codeBuffer.append(originFieldCodes).append(",");
		}
		codeBuffer.append(appendCodeBuffer);
		// 将改造后的字段放入这个查询结果实例中
		aResult.put("1325", codeBuffer.toString());
		// Returns the argument, so this call can end a chain of appends on one result.
		return aResult;
	}

}
