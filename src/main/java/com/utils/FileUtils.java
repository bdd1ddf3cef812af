/*
 * Resolves a relative path against the external storage directory and creates, tests, deletes or
 * writes files there.
 */
package com.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files on external storage; every path is relative to its root.
 */
public class FileUtils {

	private File file(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public File creatSDDir(String dir) {
		File d = file(dir);
		// mkdirs also creates missing parents; an existing directory is returned as it is.
		d.mkdirs();
		return d;
	}

	public boolean isFileExist(String fileName) {
		return file(fileName).exists();
	}

	public void deleteFileInSDCard(String dir, String fileName) {
		file(dir + File.separator + fileName).delete();
	}

	public File createFileInSDCard(String dir, String fileName) throws IOException {
		File f = file(dir + File.separator + fileName);
		// Returns the file whether it was just created or already existed; a missing parent
		// directory makes this throw IOException.
		f.createNewFile();
		return f;
	}

	public void write2SD(String dir, String fileName, byte[] bytes) {
		// try-with-resources closes the stream. An existing file is overwritten, and a write
		// failure is printed, not passed to the caller.
		try (OutputStream out = new FileOutputStream(file(dir + File.separator + fileName))) {
			out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
