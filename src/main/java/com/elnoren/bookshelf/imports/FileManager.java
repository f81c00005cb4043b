/*
 * Copies one file by streaming it 8 KB at a time, and reports failure as false rather than
 * throwing.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files into the shelf's folders.
 */
public class FileManager {

	/** Copies from into the folder under the name; false when that fails. */
	public boolean copyFile(File from, File folder, String name) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				// An existing file of that name is replaced, and a failure partway leaves behind
				// what was already written.
				OutputStream out = new FileOutputStream(new File(folder, name));
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Output closes before input, each in its own finally, so both close even when
					// a read or write throws.
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
