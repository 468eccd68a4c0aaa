/*
 * Gates a set of java.io file operations behind FilesBridge.isFilesEnabled("com.belbelix"), which
 * every wrapper except printWriterCtor checks afresh on each call, after logging the call through
 * Logger.d. When the check fails, query wrappers return false or 0 and stream wrappers throw an
 * IOException subtype. The class keeps no state of its own and all methods are static, so they can
 * be called in any order.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Each wrapper runs the java.io call only when FilesBridge.isFilesEnabled("com.belbelix") holds.
 * Otherwise it returns the value or exception the real call already uses for failure, so callers'
 * existing error handling covers a denial.
 */
public class BelbelixFilesBridge {
    public static boolean fileCanRead(File file) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileCanRead(Ljava/io/File;)Z");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.canRead();
    	}
        // A denied check returns false, the same answer as for a missing or unreadable file, so
        // callers cannot tell a denial from an absent file.
        return false; 
    }
    
    public static boolean fileDelete(File file) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileDelete(Ljava/io/File;)Z");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.delete();
    	}
    	// false is also what a failed delete returns; the file is left in place.
    	return false; 
    }
    
    public static boolean fileExists(File file) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileExists(Ljava/io/File;)Z");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.exists();
    	}
		// With the switch off, every path looks absent; creating it through fileMkdir, fileMkdirs
		// or fileOutputStreamCtor is blocked by the same switch.
		return false;
	}
    
    public static long fileLength(File file) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileLength(Ljava/io/File;)J");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.length();
    	}
    	// 0 is also what File.length returns for a missing or empty file, so a denied length reads
    	// as an empty file.
    	return 0; 
    }
    
    public static boolean fileMkdir(File file) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileMkdir(Ljava/io/File;)Z");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.mkdir();
    	}
    	// Returns false as a failed mkdir would, and no directory is created.
    	return false; 
    }
    
    public static boolean fileMkdirs(File file) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.mkdirs();
    	}
    	// No part of the path is created when denied, not even the missing parents.
    	return false; 
    }
    
    public static boolean fileRenameTo(File file, File newPath) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return file.renameTo(newPath);
    	}
    	// Neither path changes when denied; false is the same result as a failed rename.
    	return false; 
    }

    public static PrintWriter printWriterCtor(Writer out) {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->printWriterCtor(Ljava/io/Writer;)Ljava/io/PrintWriter;");
    	// The switch is not consulted here: this only wraps the given Writer, and whether a file
    	// is touched depends on how that Writer was built.
    	return new PrintWriter(out);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return new FileOutputStream(file);
    	}
    	// A bare FileNotFoundException is the checked exception the real constructor declares, so
    	// the callers' existing catch blocks handle the denial.
    	throw new FileNotFoundException();
    }

    public static FileOutputStream fileOutputStreamCtor(File file, boolean append) throws FileNotFoundException {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileOutputStreamCtor(Ljava/io/File;Z)Ljava/io/FileOutputStream;");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return new FileOutputStream(file, append);
    	}
    	// Denied whether append is true or false; no file is created or truncated.
    	throw new FileNotFoundException();
    }

    /**
     * The switch is checked on every write, not only when the stream is opened, so a stream opened
     * while allowed starts throwing IOException as soon as the switch turns off.
     */
    public static void fileOutputStreamWrite(FileOutputStream fos, byte[] buffer, int byteOffset, int byteCount) throws IOException {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		fos.write(buffer, byteOffset, byteCount);
    	} else {
    		throw new IOException();
    	}
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
    	Logger.d("BelbelixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BelbelixFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
    	if (FilesBridge.isFilesEnabled("com.belbelix")) {
    		return new FileInputStream(file);
    	}
    	// Denial throws before any file is opened, so there is no stream for the caller to close.
    	throw new FileNotFoundException();
    }
}
