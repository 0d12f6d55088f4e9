/*
 * Sends text fields and files in one multipart POST over HttpURLConnection and returns the
 * response body as UTF-8 text. Every part opens with two dashes and the boundary, and the body
 * ends with the boundary followed by two dashes.
 */
package com.meltaro.app.http;

import com.meltaro.app.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传：先文本字段，再文件。
 */
public class UploadFile {

	/** 返回响应内容；连接失败或响应码不是200时抛IOException */
	public static String post(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		// A random UUID makes it unlikely that the boundary occurs inside any field value or file.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Each file is read fully into memory, and readBytes closes its stream before the
			// bytes are written.
			out.write(FileUtils.readBytes(new FileInputStream(entry.getValue())));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		// The body must be finished and closed before the response code is requested.
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		return new String(FileUtils.readBytes(conn.getInputStream()), "UTF-8");
	}
}
