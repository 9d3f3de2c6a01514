package com.calvolia.adapter.db;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access in the style of a J2ME FileConnection. A handle is the storage path of the file, so
 * every method that takes a handle also takes a path; a leading "file://" is dropped, and a path
 * ending with '/' names a folder. Handles hold nothing open: streams are closed by their users.
 * As with FileConnection, most calls are declared to throw IOException.
 */
public class FileUtil {

	/** The storage path of a handle, path or "file://" url; null stays null. */
	public static String getPath(Object path) {
		if (path == null) {
			return null;
		}
		String s = path.toString();
		return s.startsWith("file://") ? s.substring("file://".length()) : s;
	}

	/** Returns the handle of path, whether or not the file exists; null for a null path. */
	public static Object open(String path) throws IOException {
		return getPath(path);
	}

	/** Handles own no resource, so there is nothing to release; kept as the pair of open. */
	public static void close(Object handle) throws IOException {
	}

	private static File file(Object handle) {
		return new File(getPath(handle));
	}

	public static boolean exists(Object handle) {
		return handle != null && file(handle).exists();
	}

	/** The path form of exists, declared to throw like the other calls that take a path. */
	public static boolean exists(String path) throws IOException {
		return exists((Object) path);
	}

	public static boolean isFile(Object handle) throws IOException {
		return handle != null && file(handle).isFile();
	}

	public static boolean canRead(Object handle) {
		return handle != null && file(handle).canRead();
	}

	/** True for a path without a url scheme such as "http://". */
	public static boolean isLocalFile(String src) {
		return src != null && src.indexOf("://") < 0;
	}

	/**
	 * 1 when the file or folder can be written (a missing one when its nearest existing folder
	 * can), 0 when it can only be read, -1 when it can be neither.
	 */
	public static int getStatus(Object handle) throws IOException {
		File f = file(handle).getAbsoluteFile();
		if (f.exists()) {
			return f.canWrite() ? 1 : f.canRead() ? 0 : -1;
		}
		while ((f = f.getParentFile()) != null && !f.exists()) {
		}
		return f != null && f.isDirectory() && f.canWrite() ? 1 : -1;
	}

	/** Size in bytes, or -1 when the handle is not a file. */
	public static long fileSize(Object handle) {
		File f = file(handle);
		return f.isFile() ? f.length() : -1;
	}

	/**
	 * Creates the file, or the folder when the path ends with '/', with any missing parent folders.
	 * Returns 1 when created, -2 when it already exists and -1 when it could not be made.
	 */
	public static int create(Object handle) throws IOException {
		String path = getPath(handle);
		File f = new File(path);
		if (f.exists()) {
			return -2;
		}
		if (path.endsWith("/")) {
			return f.mkdirs() ? 1 : -1;
		}
		prepareFile(path);
		return f.createNewFile() ? 1 : -1;
	}

	/**
	 * Makes the folders a path needs: the path itself when it ends with '/', else its parent.
	 * Returns 1 when they exist afterwards, else -1.
	 */
	public static byte prepareFile(Object handle) throws IOException {
		String path = getPath(handle);
		File dir = path.endsWith("/") ? new File(path) : new File(path).getParentFile();
		return (byte) (dir == null || dir.isDirectory() || dir.mkdirs() ? 1 : -1);
	}

	/** Deletes a file, or a folder with everything in it. Returns 1 when nothing is left, else -1. */
	public static int delete(Object handle) throws IOException {
		return handle != null && remove(file(handle)) ? 1 : -1;
	}

	private static boolean remove(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			remove(children[i]);
		}
		return f.delete() || !f.exists();
	}

	/** Renames a file or folder within its folder; newName is a bare name. 1 when done, else -1. */
	public static int rename(String path, String newName) throws IOException {
		File f = file(path);
		return f.renameTo(new File(f.getParentFile(), newName)) ? 1 : -1;
	}

	/** Moves a file or folder to the path to, making its folders. 1 when done, else -1. */
	public static int renameFile(String from, String to) throws IOException {
		prepareFile(file(to).getPath());
		return file(from).renameTo(file(to)) ? 1 : -1;
	}

	/** Copies a file, or a folder with everything in it, making missing folders. 1 when done, else -1. */
	public static int copy(String from, String to) throws IOException {
		return copy(file(from), file(to)) ? 1 : -1;
	}

	private static boolean copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			boolean done = to.isDirectory() || to.mkdirs();
			String[] names = from.list();
			for (int i = 0; names != null && i < names.length; i++) {
				done &= copy(new File(from, names[i]), new File(to, names[i]));
			}
			return done;
		}
		if (!from.isFile()) {
			return false;
		}
		prepareFile(to.getPath());
		InputStream in = new FileInputStream(from);
		OutputStream out = null;
		try {
			out = new FileOutputStream(to);
			pipe(in, out);
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		return true;
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}

	/** Names in a folder, folders ending with '/'; null when the handle is not a folder. */
	public static String[] list(Object handle) throws IOException {
		File[] files = file(handle).listFiles();
		if (files == null) {
			return null;
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
		}
		return names;
	}

	/** The files and folders in dir; null when dir is not a folder. */
	public static File[] listFiles(File dir) {
		return dir.listFiles();
	}

	/** The storage roots in the form list uses, e.g. "storage/emulated/0/"; none when unmounted. */
	public static String[] listRoots() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new String[0];
		}
		return new String[] { Environment.getExternalStorageDirectory().getPath().substring(1) + "/" };
	}

	/** Number of files under a folder, counting its subfolders' files too. */
	public static long countFiles(String path) throws IOException {
		return countFiles(file(path));
	}

	private static long countFiles(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.isFile() ? 1 : 0;
		}
		long count = 0;
		for (int i = 0; i < children.length; i++) {
			count += countFiles(children[i]);
		}
		return count;
	}

	/** A stream over the file, or null when the handle is not a file. */
	public static InputStream openInputStream(Object handle) throws IOException {
		return isFile(handle) ? new FileInputStream(file(handle)) : null;
	}

	/** Writes the file from its start; the file and its folders are made when missing. */
	public static OutputStream openOutputStream(Object handle) throws IOException {
		return openOutputStream(handle, false, 0);
	}

	/**
	 * With append, writing goes on at offset and anything after it is dropped; without it, the file
	 * is written from its start. The file and its folders are made when missing.
	 */
	public static OutputStream openOutputStream(Object handle, boolean append, long offset) throws IOException {
		prepareFile(handle);
		FileOutputStream out = new FileOutputStream(file(handle), append);
		if (append && offset < out.getChannel().size()) {
			out.getChannel().truncate(offset);
		}
		return out;
	}

	/** The whole content of the file, or of an open stream (which is then closed). */
	public static byte[] readAll(Object handle) throws IOException {
		InputStream in = handle instanceof InputStream ? (InputStream) handle : new FileInputStream(file(handle));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pipe(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The file's text read as UTF-8. */
	public static String readText(Object handle) throws IOException {
		return new String(readAll(handle), "UTF-8");
	}

	/** Replaces the file's content with text in UTF-8. */
	public static void write(String path, String text) throws IOException {
		OutputStream out = openOutputStream(path, false, 0);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
