/*
 * Reads a whole file into memory and returns its Base64 encoding as a single line without line
 * breaks.
 */
package com.jalrinor.pay;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件路径到Base64字符串转换器
 * 
 */
public final class FileBase64Encoder {
	// ==========================================================================
	
	/**
	 * 静态方法：将给定路径的文件转换为Base64字符串
	 * 
	 * @param filePath
	 *            指定文件的路径
	 * @return Base64字符串
	 */
	public static String encodeFileToBase64(String filePath) {
		// The string "1" is returned unchanged when the file cannot be opened or reading throws.
		String result = "1";
		File file = new File(filePath);
		FileInputStream fis = null;
		byte[] content = null;
		
		try {
			// 读取文件字节
			fis = new FileInputStream(file);
			// The buffer is sized from file.length() cast to int, and one read call fills it.
			content = new byte[(int) file.length()];
			fis.read(content);
			fis.close();
			
			// 进行Base64转换
			result = Base64.encodeToString(content, Base64.NO_WRAP);
		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}

		// 返回生成的Base64字符串
		return result;
	}
}
