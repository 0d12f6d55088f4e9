package com.meltaro.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte and text file helpers; readBytes is the shared reader used by read and by callers that pass
 * network streams.
 */
public class FileUtils {

	/** 读取文件文本(UTF-8)，文件不存在或读取失败时返回 null */
	public static String read(String path) {
		try {
			return new String(readBytes(new FileInputStream(path)), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 写入文件(需要时创建目录)，失败只打印 */
	public static void write(String path, byte[] data) {
		File file = new File(path);
		// Creates any missing parent directories so callers can write into cache folders that do
		// not exist yet.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读完并关闭输入流 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when a read fails, so callers never close it themselves.
			in.close();
		}
	}
}
