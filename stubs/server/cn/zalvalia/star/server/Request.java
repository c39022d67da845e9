// Stand-in for the app's server: one parsed request (query string, url-encoded form or multipart form).
package cn.zalvalia.star.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Request {

	/** An uploaded file part. */
	static class Upload {
		final String filename;
		final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	private static final Pattern NAME = Pattern.compile(";\\s*name\\s*=\\s*\"?([^\";]*)\"?", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename\\s*=\\s*\"?([^\";]*)\"?", Pattern.CASE_INSENSITIVE);
	private static final Pattern BOUNDARY = Pattern.compile("boundary\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	private final Map<String, String> fields = new HashMap<>();
	private final Map<String, Upload> files = new HashMap<>();

	Request(String rawQuery, String contentType, byte[] body) {
		if (rawQuery != null) {
			parseForm(rawQuery);
		}
		if (body.length == 0) {
			return;
		}
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			Matcher m = BOUNDARY.matcher(contentType);
			if (!m.find()) {
				throw new StarServer.Fail(1, "请求格式不正确");
			}
			parseMultipart(body, m.group(1));
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A named parameter, or "" when absent. */
	String str(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	/** Positional parameter i (field "p" + i), or "" when absent. */
	String p(int i) {
		return str("p" + i);
	}

	int integer(String name) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			throw new StarServer.Fail(1, "参数错误");
		}
	}

	/** An uploaded file part by field name, or null. */
	Upload file(String name) {
		return files.get(name);
	}

	private void parseForm(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) {
			throw new StarServer.Fail(1, "请求格式不正确");
		}
		pos += first.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
			int headEnd = indexOf(body, blank, headStart - 2);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (headStart < 2 || next < 0) {
				throw new StarServer.Fail(1, "请求格式不正确");
			}
			String headers = new String(body, headStart, Math.max(0, headEnd - headStart), StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = null;
			String filename = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					Matcher n = NAME.matcher(line);
					Matcher f = FILENAME.matcher(line);
					name = n.find() ? n.group(1) : null;
					filename = f.find() ? f.group(1) : null;
				}
			}
			if (name != null) {
				if (filename != null) {
					files.put(name, new Upload(filename, content));
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + delim.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
