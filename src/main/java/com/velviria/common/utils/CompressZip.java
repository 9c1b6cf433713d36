/*
 * Packs a folder tree into a zip file and unpacks a zip into a folder. Both directions share copy,
 * which moves bytes through a 1024-byte buffer. Every stream is closed in a finally block, even
 * when a copy throws. Zipping walks the tree recursively through zipFile.
 */
package com.velviria.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * desc:文件夹压缩与解压<br/>
 */
public class CompressZip {

	/**
	 * Zips the folder srcPath into zipPath; the entries start with the folder's own name.
	 */
	public void ZipFolder(String srcPath, String zipPath) throws IOException {
		File folder = new File(srcPath);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			// The folder's own name prefixes every entry, e.g. srcPath "/sdcard/backup" holding
			// a.txt gives entries "backup/" and "backup/a.txt".
			zipFile(folder, folder.getName(), zos);
		} finally {
			zos.close();
		}
	}

	private void zipFile(File file, String entryName, ZipOutputStream zos) throws IOException {
		if (file.isDirectory()) {
			// A trailing slash marks a directory entry, so empty folders survive the round trip
			// and UnZipFolder sees isDirectory.
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			File[] children = file.listFiles();
			// listFiles returns null when the folder can't be listed; that folder is then kept as
			// an empty entry.
			if (children != null) {
				for (File child : children) {
					zipFile(child, entryName + "/" + child.getName(), zos);
				}
			}
		} else {
			zos.putNextEntry(new ZipEntry(entryName));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}

	/**
	 * Unpacks zipPath into the folder outDir.
	 */
	public void UnZipFolder(String zipPath, String outDir) throws IOException {
		File outFolder = new File(outDir);
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(outFolder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// The parent is created here because a file entry may come before, or without,
					// its directory entry.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						copy(zis, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zis.close();
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int r;
		// read returns -1 at the end of the stream; on a ZipInputStream that means the end of the
		// current entry, so each file gets only its own bytes.
		while ((r = in.read(buffer)) > 0) {
			out.write(buffer, 0, r);
		}
	}
}
