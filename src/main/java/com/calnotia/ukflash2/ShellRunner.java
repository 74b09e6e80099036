/*
 * Runs a command in a root shell started with su, feeding it through standard input.
 */
package com.calnotia.ukflash2;

import java.io.OutputStream;

public class ShellRunner {

	// Runs the command as root through su and waits for it: returns what it
	// printed, standard error included, or "" where su can't start or refuses
	public String run(String command) {
		try {
			Process su = new ProcessBuilder("su").redirectErrorStream(true)
					.start();
			OutputStream in = su.getOutputStream();
			// The appended exit 0 ends the shell with status 0, so a failing command still returns
			// its output.
			in.write((command + "\nexit 0\n").getBytes());
			in.close();
			String out = PropertyReader.readAll(su.getInputStream());
			return su.waitFor() == 0 ? out : "";
		} catch (Exception e) {
			return "";
		}
	}
}
