/*
 * The server envelope with its "data" read as a list of items.
 */
package com.zalmeren.gClass.volley;

import java.util.List;

public class ArrayResult<T> extends Result {
	private List<T> data;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
