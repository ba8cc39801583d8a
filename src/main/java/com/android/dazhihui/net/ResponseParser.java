/*
 * Parses a JSON response into ResponseStatus with Gson and flattens its results into strings.
 */
package com.android.dazhihui.net;

import com.google.gson.Gson;

import java.util.List;
import java.util.Vector;

public class ResponseParser {
	private ResponseStatus status;

	public ResponseParser(String json) {
		Gson gson = new Gson();
		try {
			status = gson.fromJson(json, ResponseStatus.class);
		} catch (Exception e) {
			// On a parse failure the status is empty, with all fields null.
			status = new ResponseStatus();
			e.printStackTrace();
		}
	}

	public ResponseStatus getStatus() {
		return this.status;
	}

	public Vector<String> getResultList() {
		Vector<String> lists;
		try {
			List<ResponseStatus.Result> rs = status.getResults();
			int size = rs.size();
			lists = new Vector<String>(size);
			for (int i = 0; i < size; i++) {
				// Name and value are joined with no separator, so "code" and "600000" become
				// "code600000".
				lists.addElement(rs.get(i).getName() + rs.get(i).getValue());
			}
		} catch (Exception e) {
			// A null status, null results or a failing entry all give an empty vector instead of
			// an exception.
			lists = new Vector<String>();
		}
		return lists;
	}

}
