/*
 * Normalizes arrays of field codes and turns them into cache key strings. expandFieldCodes adds
 * codes 1, 5 and 6 to any non-empty request other than a lone -1 and maps some shorthand codes to
 * pairs of field codes. resolveFields decides whether to expand, and toKeyString joins the result
 * with the order book codes as fields|orderBook. A lone -1 means all fields and stays -1 through
 * each step.
 */
package com.drateto.a.storage;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class FieldUtils {

	/**
	 * Adds each code in array order; with a LinkedHashSet, that order is kept for first
	 * insertions.
	 */
	public static void addAllInto(HashSet<Integer> set, int[] codeArray) {
		for (int i : codeArray) {
			set.add(i);
		}

	}

	public static int[] expandFieldCodes(int[] queryCodes) {
		int[] codes;

		// Null or empty input returns null.
		if (queryCodes == null || queryCodes.length == 0) {
			codes = null;

		} else if (queryCodes.length == 1 && "-1".equals(queryCodes[0] + "")) {
			// a single -1 stands for all fields and is returned as it is
			codes = queryCodes;

		} else {
			// Keeps first-insertion order and drops repeats. For example, [19, 7] gives
			// 1,5,6,7,11, because 19 already added 7.
			HashSet<Integer> codeSet = new LinkedHashSet<Integer>();
			codeSet.add(1);
			codeSet.add(5);
			codeSet.add(6);

			for (int i = 0; i < queryCodes.length; i++) {
				// The listed codes each stand for two field codes; every other code passes through
				// unchanged.
				switch (queryCodes[i]) {
					case -1001:
					case -3:
					case 19:
						addAllInto(codeSet, new int[]{7, 11});
						break;

					case -42:
						addAllInto(codeSet, new int[]{7, 42});
						break;

					case -5:
						addAllInto(codeSet, new int[]{17, 38});
						break;

					case 26:
						addAllInto(codeSet, new int[]{7, 31});
						break;

					case 27:
						addAllInto(codeSet, new int[]{7, 32});
						break;

					case 30:
						addAllInto(codeSet, new int[]{7, 28});
						break;

					default:
						codeSet.add(queryCodes[i]);
						break;
				}

			}

			codes = new int[codeSet.size()];
			int index = 0;
			for (Integer fieldCode : codeSet) {
				codes[index++] = fieldCode;
			}

		}

		return codes;
	}

	/**
	 * With no field codes but some extra codes, expansion starts from code 1 and gives 1,5,6.
	 * Non-empty field codes are expanded; otherwise the input is returned as is, which may be null
	 * or empty.
	 */
	public static int[] resolveFields(int[] fieldCodes, int[] extraFieldCodes) {
		int[] usedFieldCodes = fieldCodes;
		if ((fieldCodes == null || fieldCodes.length == 0)
				&& extraFieldCodes != null && extraFieldCodes.length > 0) {
			usedFieldCodes = expandFieldCodes(new int[]{1});

		} else if (fieldCodes != null && fieldCodes.length > 0) {
			usedFieldCodes = expandFieldCodes(fieldCodes);
		}
		return usedFieldCodes;
	}

	public static String toKeyString(int[] fieldCodes, int[] orderBookCodes) {
		int[] usedFieldCodes = resolveFields(fieldCodes, orderBookCodes);

		String fieldCodeKey = "";
		if (usedFieldCodes != null) {
			fieldCodeKey = joinFields(usedFieldCodes);
		}

		String tickCodeKey = "";
		if (orderBookCodes != null) {
			tickCodeKey = joinDistinctFields(orderBookCodes);
		}

		// Returns null only when both parts are empty. For example, fieldCodes [1] with a null
		// order book gives 1,5,6| because 1 is already in the set.
		if (fieldCodeKey.equals("") && tickCodeKey.equals("")) {
			return null;

		} else {
			return fieldCodeKey + "|" + tickCodeKey;
		}
	}

	public static boolean isAllFields(int[] fieldCodes) {
		// Comparing the decimal text with "-1" is the same as testing fieldCodes[0] == -1; null
		// also counts as all fields.
		return fieldCodes == null || (fieldCodes.length == 1 && "-1".equals(fieldCodes[0] + ""));
	}

	public static String joinFields(int[] fieldCodes) {
		String fieldCodeKey;
		if (isAllFields(fieldCodes)) {
			fieldCodeKey = "-1";

		} else {
			fieldCodeKey = "";
			for (int i = 0; i < fieldCodes.length; i++) {
				if (i != 0) {
					fieldCodeKey += ",";
				}
				fieldCodeKey += fieldCodes[i];
			}
		}

		return fieldCodeKey;
	}

	/**
	 * A plain HashSet sets the output order by hash iteration, not input order; null or empty
	 * input is returned unchanged.
	 */
	public static int[] distinctFields(int[] fieldCodes) {
		int[] distinctFieldCodes = fieldCodes;
		if (fieldCodes != null && fieldCodes.length != 0) {
			HashSet<Integer> codeSet = new HashSet<Integer>();
			for (int i = 0; i < fieldCodes.length; i++) {
				codeSet.add(fieldCodes[i]);
			}

			distinctFieldCodes = new int[codeSet.size()];
			int idx = 0;
			for (Integer fieldCode : codeSet) {
				distinctFieldCodes[idx++] = fieldCode;
			}
		}
		return distinctFieldCodes;
	}

	/**
	 * Same format as joinFields but with repeats removed first; an array holding only -1 becomes
	 * -1.
	 */
	private static String joinDistinctFields(int[] fieldCodes) {
		String fieldCodeKey;
		if (isAllFields(fieldCodes)) {
			fieldCodeKey = "-1";

		} else {
			fieldCodeKey = "";
			int[] distinctFieldCodes = distinctFields(fieldCodes);
			for (int i = 0; i < distinctFieldCodes.length; i++) {
				if (i != 0) {
					fieldCodeKey += ",";
				}
				fieldCodeKey += distinctFieldCodes[i];
			}
		}
		return fieldCodeKey;

	}
}
