/*
 * The server envelope with its "data" read as one object.
 */
package com.zalmeren.gClass.volley;

public class ObjectResult<T> extends Result {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
