/*
 * Starts with code -1, so an answer that never arrives or lacks a code differs from 1, the only
 * code ScholarshipManager treats as success.
 */
package com.gartetor.scholarship.document;

/**
 * The scholarship server's answer to a document transfer or an email registration: its code and
 * message.
 */
public class DocumentTransferInfo {

	private int code = -1;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
