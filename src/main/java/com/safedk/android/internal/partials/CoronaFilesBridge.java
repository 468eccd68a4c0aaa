/*
 * Gates java.io file operations behind FilesBridge.isFilesEnabled for the key "com.ansca.corona",
 * and each method first logs its own signature through Logger.d. Query and mutation methods return
 * a neutral value when access is off (false, an empty string, 0L or an empty array) and otherwise
 * delegate straight to the matching File call. Constructor and write methods throw
 * FileNotFoundException or IOException instead, the same types the wrapped calls already declare,
 * so callers need no extra handling. No state is kept here: every method asks FilesBridge afresh
 * on each call, so a change to the flag applies from the next call on.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CoronaFilesBridge {

	/**
	 * Returns the result of File.delete when access is on; when it is off nothing is deleted and
	 * false comes back, which callers cannot tell apart from an ordinary failed delete.
	 */
	public static boolean fileDelete(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileDelete(Ljava/io/File;)Z");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.delete() : false);
	}

	/**
	 * Reports false when access is off, so a caller that checks existence first will treat the
	 * file as absent and skip the work that follows.
	 */
	public static boolean fileExists(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileExists(Ljava/io/File;)Z");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.exists() : false);
	}

	/**
	 * When access is off this yields a fresh empty string rather than null, so callers that
	 * concatenate or compare the name keep working.
	 */
	public static String fileGetName(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.getName() : new String());
	}

	/**
	 * Same rule as fileGetName: the path from File.getPath when enabled, otherwise a new empty
	 * string and never null.
	 */
	public static String fileGetPath(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.getPath() : new String ());
	}

	/**
	 * 0L when disabled matches what File.length gives for a missing file, so size checks fall
	 * through as for an absent file.
	 */
	public static long fileLength(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileLength(Ljava/io/File;)J");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.length() : 0L);
	}

	/**
	 * When disabled this returns a zero-length array, whereas File.listFiles itself returns null
	 * for a path that is not a readable directory; callers that loop without a null check only hit
	 * that null when access is on.
	 */
	public static File[] fileListFiles(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.listFiles() : new File[0]);
	}
	
	/**
	 * The filter is handed to File.listFiles unchanged and is never called when access is off,
	 * because the empty array is returned first.
	 */
	public static File[] fileListFiles(File targetInstance, FilenameFilter filter) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileListFiles(Ljava/io/File;Ljava/io/FilenameFilter;)[Ljava/io/File;");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.listFiles(filter) : new File[0]);
	}

	/**
	 * false when disabled, so no directories along the path are created.
	 */
	public static boolean fileMkdirs(File targetInstance) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.mkdirs() : false);
	}

	/**
	 * Neither the source nor newPath is touched when disabled; false is returned just as for a
	 * rename the file system refused.
	 */
	public static boolean fileRenameTo(File targetInstance, File newPath) {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
		return (FilesBridge.isFilesEnabled("com.ansca.corona") ? targetInstance.renameTo(newPath) : false);
	}
	
	/**
	 * The check runs before the reader is built, so no file handle is opened when access is off;
	 * the thrown exception carries no message.
	 */
	public static FileReader fileReaderCtor(File file) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileReaderCtor(Ljava/io/File;)Ljava/io/FileReader;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new FileNotFoundException();
		}
		return new FileReader(file);
	}

	/**
	 * IOException is used here because the FileWriter constructor declares IOException, not
	 * FileNotFoundException.
	 */
	public static FileWriter fileWriterCtor(File file) throws IOException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileWriterCtor(Ljava/io/File;)Ljava/io/FileWriter;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new IOException();
		}
		return new FileWriter(file);
	}
	
	/**
	 * Opening a FileOutputStream creates or truncates the file, so the check has to come before
	 * construction to leave the file untouched when access is off.
	 */
	public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new FileNotFoundException();
		}
		return new FileOutputStream(file);
	}

	/**
	 * Path-string variant of the File overload above, with the same refusal before any file is
	 * created or truncated.
	 */
	public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new FileNotFoundException();
		}
		return new FileOutputStream(path);
	}
	
	/**
	 * The gate is checked on every write, not only when the stream was opened, so a stream opened
	 * while access was on starts failing once access is turned off.
	 */
	public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int offset, int length) throws IOException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new IOException();
		}
		// offset and length go to FileOutputStream.write unchanged, so its bounds rules apply: for
		// a 10-byte buffer, offset 8 with length 4 throws IndexOutOfBoundsException.
		targetInstance.write(buffer, offset, length);
	}
	
	/**
	 * Whole-buffer variant; when disabled no bytes are written and the stream position is left as
	 * it was.
	 */
	public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new IOException();
		}
		targetInstance.write(buffer);
	}

	/**
	 * Refuses before the stream is constructed, so the file is never opened for reading when
	 * access is off.
	 */
	public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new FileNotFoundException();
		}
		return new FileInputStream(file);
	}

	public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")) {
			throw new FileNotFoundException();
		}
		return new FileInputStream(path);
	}
	
	/**
	 * mode is passed to RandomAccessFile as given, so only "r", "rw", "rws" or "rwd" are accepted
	 * there and any other value raises IllegalArgumentException after the gate has passed.
	 */
	public static RandomAccessFile randomAccessFileCtor(File file, String mode) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->randomAccessFileCtor(Ljava/io/File;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")){
			throw new FileNotFoundException();
		}
		return new RandomAccessFile(file, mode);
	}
	
	/**
	 * File-name variant with the same gate and mode rules as the overload above.
	 */
	public static RandomAccessFile randomAccessFileCtor(String fileName, String mode) throws FileNotFoundException {
		Logger.d("CoronaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CoronaFilesBridge;->randomAccessFileCtor(Ljava/lang/String;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
		if (!FilesBridge.isFilesEnabled("com.ansca.corona")){
			throw new FileNotFoundException();
		}
		return new RandomAccessFile(fileName, mode);

	}
}
