/*
 * Plain holder of a result code and its message; result stays 0 until set, which is not the
 * success value 1.
 */
package com.gartetor.wenhuatong.document;

/**
 * A server's answer: the result code (1 for success) and its message.
 */
public class ResultInfo {

	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
