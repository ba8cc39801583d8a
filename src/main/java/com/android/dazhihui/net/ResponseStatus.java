/*
 * Gson target for a response. The JSON keys "a", "b" and "c" fill the error number, error text and
 * result list. Each Result reads its name from "a" and its value from "b". A field whose key is
 * missing stays null.
 */
package com.android.dazhihui.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseStatus {
	// Gson maps these fields by their compiled names
	@SerializedName("a")
	private String errorNo;
	@SerializedName("b")
	private String errorInfo;
	@SerializedName("c")
	private List<Result> results;

	public String getErrorNo() {
		return this.errorNo;
	}

	public String getErrorInfo() {
		return this.errorInfo;
	}

	public List<Result> getResults() {
		return this.results;
	}

	@Override
	public String toString() {
		return "Status [error_no=" + errorNo + ", error_info=" + errorInfo
				+ ", results=" + results + "]";
	}

	class Result {
		@SerializedName("a")
		private String name;
		@SerializedName("b")
		private String value;

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}

		@Override
		public String toString() {
			return "Results [e=" + name + "" + value + "]";
		}
	}
}
