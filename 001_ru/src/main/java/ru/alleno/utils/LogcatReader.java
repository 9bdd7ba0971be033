package ru.alleno.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Дописывает журнал logcat процесса в файл.
 */
public class LogcatReader {

	public static void getLogcat(BufferedWriter bw) throws IOException {
		Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				bw.write(line);
				bw.newLine();
			}
		}
	}
}
