package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for crash report files kept under the app's files directory.
 */
class FileUtils {
	// =========================================================================
	// Public
	// =========================================================================

	/**
	 * Delete a file.
	 * @param file The file to delete.
	 * @return True if the file exists, can be read and then deleted. False
	 *         otherwise.
	 */
	static boolean deleteFile(File file) {
		// Short-circuits, so a null, missing or unreadable file returns false without a delete
		// attempt.
		return file != null && file.exists() && file.canRead() && file.delete();
	}

	/**
	 * Copy an asset file to a file in the application's private space.
	 * @param context The application's context.
	 * @param assetName The name of the asset to copy.
	 * @param path Path of the file to write.
	 * @return True if the asset was copied successfully, false otherwise.
	 */
	static boolean copyAsset(Context context, String assetName, String path) {
		final byte[] buffer = new byte[1024];
		int size;

		try {
			final InputStream is = context.getAssets().open(assetName);

			final File file = new File(context.getFilesDir(), path);
			// Parent directories are created only when the target is absent; an existing file is
			// overwritten in place.
			if (!file.exists())
				file.getParentFile().mkdirs();

			final FileOutputStream fos = new FileOutputStream(file);

			// read returns -1 only at end of stream, so the loop copies every chunk of up to 1024
			// bytes.
			while ((size = is.read(buffer)) >= 0) {
				fos.write(buffer, 0, size);
			}

			fos.close();
			is.close();

		} catch (Exception e) {
			// Any failure, including a missing asset, returns false instead of throwing.
			return false;
		}
		return true;
	}

	/**
	 * Copy a file to another.
	 * @param source Source file.
	 * @param destination Destination file.
	 * @return True if the file was copied successfully, false otherwise.
	 */
	static boolean copyFile(File source, File destination) {
		final byte[] buffer = new byte[1024];
		int size;

		try {
			final InputStream is = new FileInputStream(source);

			if (!destination.exists())
				destination.getParentFile().mkdirs();

			final FileOutputStream fos = new FileOutputStream(destination);

			while ((size = is.read(buffer)) >= 0) {
				fos.write(buffer, 0, size);
			}

			fos.close();
			is.close();

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Get the current epoch time in milliseconds.
	 * @return A string representing the current epoch time in milliseconds.
	 */
	static String currentTimeMillisString() {
		final Time time = new Time();
		time.setToNow();
		// toMillis(false) honours the isDst flag set by setToNow, and the result is rendered as
		// plain decimal digits.
		final long timeMillis = time.toMillis(false);
		return timeMillis + "";
	}

	/**
	 * List the available crash report files for a given report directory.
	 * @param context The application's context.
	 * @param subDir The report directory name
	 * @return An array of file paths.
	 */
	static String[] listCrashFiles(Context context, String subDir) {
		String[] result;

		final File dir = new File(context.getFilesDir(), "/nmscrash" + subDir);

		if (!dir.exists()) {
			CrashLogger
			.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
			result = new String[] {};
		} else {
			CrashLogger.debug("Looking for files in " + dir.getAbsolutePath());
			// File.list returns bare names, not paths, and only those ending in ".stacktrace" are
			// kept.
			result = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".stacktrace");
				}
			});
			// list returns null on an I/O error; callers always get an array, possibly empty.
			if (result == null)
				result = new String[] {};
		}
		return result;
	}

	/**
	 * Delete the crash report for the given report directory and file.
	 * @param context The application's context.
	 * @param subDir The report directory.
	 * @param file The file name.
	 */
	static void deleteCrashReport(Context context, String subDir, String file) {
		final String directory = "/nmscrash/" + subDir + "/" + file;
		// A failure is only logged, so callers cannot tell a missing report from one that could
		// not be removed.
		final boolean deleted = new File(context.getFilesDir(), directory).delete();
		if (!deleted) {
			CrashLogger.warn("Could not delete error report : " + file);
		}
	}

	/**
	 * Write a crash report file.
	 * @param application The application's context.
	 * @param subDir The report directory.
	 * @param path The file where to write the report.
	 * @throws IOException
	 */
	static void writeCrashReport(Context application, byte[] report, String subDir, String path)
			throws IOException {
		CrashLogger.debug("Writting crash report file " + path + ".");
		final String directory = "/nmscrash/" + subDir + "/" + path;
		final File file = new File(application.getFilesDir(), directory);
		// The report directory is not created here. FileOutputStream throws if it is missing, and
		// the IOException reaches the caller.
		final FileOutputStream fos = new FileOutputStream(file);
		fos.write(report);
		fos.close();
	}

	/**
	 * Write a file.
	 * @param report content data
	 * @param file crash output file
	 * @throws IOException
	 */
	static void writeFile(byte[] report, File file) throws IOException {
		CrashLogger.debug("Writting crash report file " + file + ".");
		// A null file only logs the message and writes nothing.
		if (file != null) {
			final FileOutputStream fos = new FileOutputStream(file);
			fos.write(report);
			fos.close();
		}
	}

	/**
	 * Reads filesDir/nmscrash/subDir/path and returns an empty array if the file cannot be read.
	 */
	static byte[] readCrashReport(Context application, String subDir, String path) {
		final StringBuffer directory = new StringBuffer();
		directory.append(application.getFilesDir());
		directory.append("/nmscrash/");
		directory.append(subDir);
		directory.append("/");
		directory.append(path);

		return readFileBytes(new File(directory.toString()));
	}

	/**
	 * Read the content of a file and put it into a byte array.
	 * @param file The file to read.
	 * @return A byte array.
	 */
	static byte[] readFileBytes(File file) {
		byte[] result;

		if (file.exists() && file.canRead()) {

			// The array is sized from the file length cast to int and filled by a single read
			// call.
			result = new byte[(int) file.length()];

			try {
				final InputStream input = new FileInputStream(file);
				input.read(result);
				input.close();
			} catch (Exception e) {
				// Every failure yields an empty array, so callers cannot tell an empty file from
				// an unreadable one.
				result = new byte[] {};
			}

		} else {
			result = new byte[] {};
		}

		return result;
    }

	/**
	 * Reads properties from a file. If the file begins with the byte 21
	 * (before any '#', '\n' or '='), the platform default charset is used
	 * instead of UTF-8.
	 * @param context context
	 * @param subDir report directory
	 * @param path path
	 * @return A map containing the crash file properties, or null if the
	 *         file could not be read.
	 */
	static Map<String, Object> readProperties(Context context, String subDir, String path) {
		final String file = context.getFilesDir() + "/nmscrash" + subDir + "/" + path;
		Map<String, Object> properties = null;
		try {
			final File f = new File(file);
			final FileInputStream fis = new FileInputStream(f);
			final BufferedInputStream is = new BufferedInputStream(fis, 8192);
			// The mark lets reset rewind to the first byte, however far hasBinaryHeader had to
			// scan.
			is.mark(Integer.MAX_VALUE);
			boolean isBinary = hasBinaryHeader(is);
			is.reset();

			if (isBinary) {
				// Without a charset the platform default is used.
				properties = loadProperties(new InputStreamReader(is));
			} else {
				properties = loadProperties(new InputStreamReader(is,"UTF-8"));
			}
		} catch (IOException e) {
			// Ignored; null is returned
		}
		// Null comes back only after an IOException. An IllegalArgumentException from a malformed
		// escape is not caught here.
		return properties;
    }

	// =========================================================================
	// Private
	// =========================================================================

	private static boolean hasBinaryHeader(BufferedInputStream is)
			throws IOException {
		// Stops at the first '#', '\n', '=' or end of stream (false), or at byte 21 (true). The
		// caller rewinds the consumed bytes.
		byte b;
		while (true) {
			b = (byte) is.read();
			if (b == -1 || b == '#' || b == '\n' || b == '=') {
				return false;
			} else if (b == 21) {
				return true;
			}
		}
	}

	/**
	 * Parses the properties text format into a map of String values; declared synchronized, so all
	 * calls serialise on the FileUtils class.
	 */
	private static synchronized Map<String, Object> loadProperties(Reader inReader)
			throws IOException {
		// The buffer starts at 40 chars and doubles whenever it is full: 40, 80, 160, and so on.
		final int len[] = { 40 };
		char buf[] = new char[len[0]];

		int limit;
		int keyLen;
		char c;

		final HashMap<String, Object> properties = new HashMap<String, Object>();
		BufferedReader reader = new BufferedReader(inReader, 8192);
		boolean isStartOfLine = true;
		limit = 0;
		keyLen = -1;

		// mode: 0 none, 1 after a backslash, 2 inside a \\uXXXX escape,
		// 3 continuation after "\\\r", 4 key done, 5 skipping leading whitespace
		int mode = 0;
		int unicode = 0;
		int count = 0;
		while (true) {
			int nextChar = reader.read();
			if (nextChar == -1) {
				break;
			} else {
				c = (char) nextChar;
			}
			// Growth happens before any write, so buf[limit++] below always has room for one char.
			if (limit == len[0]) {
				final int newLen = (limit * 2);
				final char[] tmp = new char[newLen];
				System.arraycopy(buf, 0, tmp, 0, limit);
				buf = tmp;
				len[0] = newLen;
			}

			if (mode == 2) {
				// Decode a \\uXXXX escape
				int digit = Character.digit(c, 16);
				if (digit >= 0) {
					unicode = (unicode << 4) + digit;
					count += 1;
					// After the fourth digit the decoded char is stored, and the digit itself is
					// dropped by the continue below.
					if (count < 4) {
						continue;
					}
				} else if (count <= 4) {
					// luni.09=Invalid Unicode sequence: illegal character
					throw new IllegalArgumentException("luni.09");
				}
				mode = 0;
				buf[limit++] = (char) unicode;
				if (c != '\n' && c != '\u0085') {
					continue;
				}
			}

			// For the char after a backslash, line breaks start a continuation and known letters
			// map to control chars. Anything else, such as '=', ':' or '\\', is kept literally.
			if (mode == 1) {
				mode = 0;
				switch (c) {
				case '\n':
				case '\u0085':
					mode = 5;
					continue;
				case '\r':
					// A backslash-CR waits in mode 3 to see whether an LF follows.
					mode = 3;
					continue;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f'; // form feed
					break;
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'u':
					mode = 2;
					unicode = count = 0;
					continue;
				} // Any other character is taken literally
			} else {
				switch (c) {
				case '#':
				case '!':
					// '#' and '!' start a comment only at line start. The comment is read through
					// its terminator, so isStartOfLine stays true.
					if (isStartOfLine) {
						do {
							int nextChar1 = reader.read();
							if (nextChar1 == -1) {
								break;
							} else {
								c = (char) nextChar1;
							}
						} while (c != '\r' && c != '\n' && c != '\u0085');
						continue;
					}
					break;
				case '\n':
                    // The LF of a backslash-CR-LF continues the line instead of ending it.
                    if (mode == 3) {
                        mode = 5;
                        continue;
                    } // Fall into the next mode
                case '\u0085':
                case '\r':
                    mode = 0;
                    isStartOfLine = true;
                    // Blank lines add nothing, but a line of just "=" stores key "" with value "".
                    if (limit > 0 || (limit == 0 && keyLen == 0)) {
                        // With no separator the whole text is the key: "flag" gives key "flag",
                        // value "".
                        keyLen = (keyLen == -1) ? limit : keyLen;
                        String temp = new String(buf, 0, limit);
                        properties.put(temp.substring(0, keyLen), temp.substring(keyLen));
                    }
                    keyLen = -1;
                    limit = 0;
                    continue;
				case ':':
				case '=':
					// Only the first ':' or '=' splits the line; "a=b=c" gives key "a", value
					// "b=c".
					if (keyLen == -1) {
						mode = 0;
						keyLen = limit;
						continue;
					}
					break;
				case '\\':
					// After "key " an escaped char opens the value: "a \:b" gives key "a", value
					// ":b".
					if (mode == 4) {
						keyLen = limit;
					}
					mode = 1;
					continue;
				}
				if (Character.isWhitespace(c)) {
					if (mode == 3) {
						mode = 5;
					}
					// Whitespace before the key and before the value is skipped, but whitespace
					// inside the value is kept.
					if (limit == 0 || limit == keyLen) {
						continue;
					} else if (mode == 5) {
						continue;
					} else if (keyLen == -1) {
						// Whitespace ends the key, and mode 4 still lets a following ':' or '='
						// act as the separator, so "a = b" gives key "a", value "b".
						mode = 4;
						continue;
					}
				}
				if (mode == 5 || mode == 3) {
					mode = 0;
				}
			}

			// Any other char after key whitespace starts the value: "a b" gives key "a", value
			// "b".
			if (mode == 4) {
				mode = 0;
				keyLen = limit;
			}

			isStartOfLine = false;
			buf[limit++] = c;
		}
		if (mode == 2 && count <= 4) {
			// luni.08=Invalid Unicode sequence: expected format \\uxxxx
			throw new IllegalArgumentException("luni.08");
		}
		if (keyLen == -1 && limit > 0) { // key but no value
			keyLen = limit;
		}
		if (keyLen >= 0) {
            final String temp = new String(buf, 0, limit);
            final String key = temp.substring(0, keyLen);
			final String value = temp.substring(keyLen);

			// Input that ends in a lone backslash gets a trailing "\0" on its value.
			if (mode == 1) {
				properties.put(key, value + "\0");
			} else {
				properties.put(key, value);
			}
		}

        return properties;
    }

}
