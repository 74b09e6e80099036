package com.calnotia.ukflash2;

import java.util.Scanner;

public class PropertyReader {

	// Runs the command (no root) and returns what it printed on standard
	// output, or "" where it can't run
	public String read(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
			String out = scanner.hasNext() ? scanner.next() : "";
			process.waitFor();
			return out;
		} catch (Exception e) {
			return "";
		}
	}
}
