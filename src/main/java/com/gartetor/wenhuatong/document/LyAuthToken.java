/*
 * Plain holder for the parsed answer, with no logic of its own. Every field stays 0 or null until
 * its setter runs, so a holder that was never filled reads as a failed result.
 */
package com.gartetor.wenhuatong.document;

/**
 * The answer to a static key request: the result (1 for success), the message, and on success
 * the key and the passage name it holds for.
 */
public class LyAuthToken {

	private int result;
	private String msg;
	private String staticKey;
	private String passageName;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStaticKey() {
		return staticKey;
	}

	public void setStaticKey(String staticKey) {
		this.staticKey = staticKey;
	}

	public void setPassageName(String passageName) {
		this.passageName = passageName;
	}
}
