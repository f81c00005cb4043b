/*
 * Stand-in for the picture-journal reader (a renderer, not rebuilt): like ReadOnlinePdf it shows
 * the extras (the journal's "dxid") and ends with RESULT_OK.
 */
package com.gartetor.scholarship.ui;

public class LoadingJournalActivity extends ReadOnlinePdf {
}
