/*
 * Constant address strings. The forms containing %s are filled with String.format, and the others
 * are prefixes that callers append query text to.
 */
package com.gartetor.scholarship;

/**
 * The scholarship server's addresses, and the forms of the journals' read links.
 */
public class ScholarshipWebInterfaces {

	/**
	 * Shared prefix of every server address, so changing it moves them all. For example,
	 * String.format(JOURNAL_DETAIL_CHINESE, "12", "ab") yields this prefix followed by
	 * detail.jspx?dxNumber=12&d=ab.
	 */
	private static final String JOUR = "http://scholarship.example/jour/";

	/** A Chinese journal's detail, by dxNumber and d. */
	public static final String JOURNAL_DETAIL_CHINESE = JOUR + "detail.jspx?dxNumber=%s&d=%s";
	/** A foreign journal's detail, by dxNumber and d. */
	public static final String JOURNAL_DETAIL_FOREIGN = JOUR + "foreignDetail.jspx?dxNumber=%s&d=%s";
	/** A read link that carries the PDF's address after "readurl=". */
	public static final String PROTOCOL_READ_URL = "pdfread://";
	/** Marks the read link of a picture journal, which carries its dxid. */
	public static final String PROTOCOL_PIC_READ_FLAG = "picread://";
	/** Followed by the first-delivery parameters from "mf.title" on and the verify code. */
	public static final String JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL = JOUR + "transmit.jspx?";
	/** Followed by the email address to deliver to. */
	public static final String EMAIL_REGISTER_URL = JOUR + "registEmail.jspx?email=";
	/** A new verify-code picture for the session. */
	public static final String VERIFY_CODE_URL = JOUR + "verifyCode.jspx";
}
