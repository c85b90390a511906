/*
 * Extracts every entry of a zip archive into the archive's own folder, rebuilding its subfolders,
 * and can delete the archive after a full extraction. One static call does all the work, streaming
 * each entry through a single 8 KB buffer.
 */
package com.telnerel.library;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded archives into the folder that holds them.
 */
public class ArchiveManager {

	private static final String TAG = "ArchiveManager";

	/**
	 * Entries that would land outside the archive's folder are skipped. Returns false when the
	 * archive cannot be read; the archive is removed only after a complete unpack.
	 */
	public static boolean decompress(String archivePath, boolean deleteArchive) {
		File archive = new File(archivePath);
		File folder = archive.getParentFile();
		try {
			// The trailing separator makes the prefix check below reject a sibling folder whose
			// name only begins with this folder's name, such as /a/docs2 against /a/docs/.
			String base = folder.getCanonicalPath() + File.separator;
			ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(folder, entry.getName());
				// The canonical path resolves ".." parts, so an entry named ../x points outside
				// the folder and is skipped.
				if (!target.getCanonicalPath().startsWith(base)) continue;
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made here because an entry can arrive without its own
				// directory entry ahead of it.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				int count;
				while ((count = zip.read(buffer)) != -1) out.write(buffer, 0, count);
				out.close();
			}
			zip.close();
		} catch (IOException e) {
			Log.e(TAG, "Unable to unpack " + archivePath + ": " + e.getMessage());
			return false;
		}
		// Reached only when no IOException was thrown, and the result of delete is not checked.
		if (deleteArchive) archive.delete();
		return true;
	}
}
