/*
 * Runs a command without root and returns everything it printed as one string.
 */
package com.calnotia.ukflash2;

import java.io.InputStream;
import java.util.Scanner;

public class PropertyReader {

	// Runs the command (no root) and returns what it printed on standard
	// output, or "" where it can't run
	public String read(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			String out = readAll(process.getInputStream());
			process.waitFor();
			return out;
		} catch (Exception e) {
			return "";
		}
	}

	static String readAll(InputStream stream) {
		// The \\A delimiter matches only at the input's start, so next() takes the whole stream;
		// an empty stream gives an empty string.
		Scanner scanner = new Scanner(stream).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
