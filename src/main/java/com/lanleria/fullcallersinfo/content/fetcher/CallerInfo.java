/*
 * Immutable holder of the caller's phone number, handed to every fetcher.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

public class CallerInfo {
	private String phone;

	public CallerInfo(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}
}
