/*
 * Wraps java.io file operations for one fixed network name, checking FilesBridge.isFilesEnabled on
 * every call before touching the file system. When the gate is closed, query methods return
 * neutral values: false, an empty string, 0 or an empty array. Methods that create, open, read or
 * write throw a message-less IOException or FileNotFoundException instead, matching the checked
 * type the wrapped call already declares. The gate is checked per call, not once per stream, so
 * writes or reads through these wrappers fail as soon as the setting turns off, even on a stream
 * opened while it was on. Apart from the gated call, the only side effect is a debug log line.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MobvistaFilesBridge {

    /**
     * Key for every isFilesEnabled check here, so all wrappers switch on and off together.
     */
    private static final String NETWORK_NAME = "com.mobvista";

    public static boolean fileCanRead(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileCanRead(Ljava/io/File;)Z");
        // A closed gate reads as false, the same answer canRead gives for a missing or unreadable
        // file.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.canRead() : false;
    }

    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            return targetInstance.createNewFile();
        } else {
            // Unlike the query wrappers, creation throws rather than returning false. Callers
            // therefore cannot mistake a blocked call for "file already exists".
            throw new IOException();
        }
    }

    public static boolean fileDelete(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // False is also what delete returns on failure, so a blocked delete looks like an ordinary
        // failed one and the file is left in place.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.delete() : false;
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileExists(Ljava/io/File;)Z");
        // With the gate closed, every file looks missing. A caller that then tries to create or
        // open it reaches a wrapper that throws.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.exists() : false;
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        // An empty string rather than null keeps callers that chain string methods on the name
        // from failing. fileGetPath below does the same.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.getName() : new String();
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.getPath() : new String();
    }

    public static long fileLength(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileLength(Ljava/io/File;)J");
        // 0 matches what length reports for a file that does not exist.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.length() : 0;
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        // An empty array is returned when the gate is closed. With the gate open, File.listFiles
        // itself can still return null, for example when the path is not a directory, so callers
        // must still handle null.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.listFiles() : new File[0];
    }

    public static File[] fileListFiles(File targetInstance, FileFilter filter) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileListFiles(Ljava/io/File;Ljava/io/FileFilter;)[Ljava/io/File;");
        // When the gate is closed, the filter is never invoked.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.listFiles(filter) : new File[0];
    }

    public static boolean fileMkdir(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileMkdir(Ljava/io/File;)Z");
        // False here means no directory was created, the same result as a failed mkdir.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.mkdir() : false;
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        // When the gate is closed, no part of the parent chain is created.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ?  targetInstance.mkdirs() : false;
    }

    public static boolean fileRenameTo(File targetInstance, File newPath) {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        // A blocked rename returns false and leaves both paths untouched.
        return FilesBridge.isFilesEnabled(NETWORK_NAME) ? targetInstance.renameTo(newPath) : false;
    }

    public static FileReader fileReaderCtor(File file) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileReaderCtor(Ljava/io/File;)Ljava/io/FileReader;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            return new FileReader(file);
        } else {
            // FileNotFoundException is the checked type the FileReader constructor declares, so
            // existing catch blocks still apply.
            throw new FileNotFoundException();
        }
    }

    public static FileWriter fileWriterCtor(File file) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileWriterCtor(Ljava/io/File;)Ljava/io/FileWriter;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // Gating before construction matters because new FileWriter(file) creates or truncates
            // the file. A closed gate leaves any existing content intact.
            return new FileWriter(file);
        } else {
            throw new IOException();
        }
    }

    public static void fileWriterWrite(FileWriter targetInstance, String str) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileWriterWrite(Ljava/io/FileWriter;Ljava/lang/String;)V");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // The writer may have been opened while the gate was open. Each write rechecks it.
            targetInstance.write(str);
        } else {
            throw new IOException();
        }
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // This constructor truncates an existing file. The append overload below keeps
            // existing content when append is true.
            return new FileOutputStream(file);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static FileOutputStream fileOutputStreamCtor(File file, boolean append) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileOutputStreamCtor(Ljava/io/File;Z)Ljava/io/FileOutputStream;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            return new FileOutputStream(file, append);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static FileOutputStream fileOutputStreamCtor(String filePath) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // The path string is passed through unchanged, so a relative path resolves against the
            // process working directory.
            return new FileOutputStream(filePath);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int offset, int byteCount) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // Bounds of offset and byteCount are checked by FileOutputStream.write, which throws
            // IndexOutOfBoundsException. For example, offset 8 with byteCount 4 on an 10-byte
            // buffer fails there, not here.
            targetInstance.write(buffer, offset, byteCount);
        } else {
            throw new IOException();
        }
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // Writes the whole buffer. An empty array writes nothing but still requires the gate
            // to be open.
            targetInstance.write(buffer);
        } else {
            throw new IOException();
        }
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // FileNotFoundException is thrown both when the gate is closed and when the file is
            // absent, so callers see the two cases alike.
            return new FileInputStream(file);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static FileInputStream fileInputStreamCtor(String fileName) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            return new FileInputStream(fileName);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static int fileInputStreamRead(FileInputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[B)I");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // An open gate returns read's count, or -1 at end of file. A closed gate throws
            // instead of returning -1, so a blocked read is not mistaken for end of file.
            return targetInstance.read(buffer);
        } else {
            throw new IOException();
        }
    }

    public static int fileInputStreamAvailable(FileInputStream targetInstance) throws IOException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->fileInputStreamAvailable(Ljava/io/FileInputStream;)I");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // available is only an estimate of bytes readable without blocking. A closed gate
            // throws rather than reporting 0.
            return targetInstance.available();
        } else {
            throw new IOException();
        }
    }

    public static RandomAccessFile randomAccessFileCtor(File file, String mode) throws FileNotFoundException {
        Logger.d("MobvistaFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MobvistaFilesBridge;->randomAccessFileCtor(Ljava/io/File;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
        if(FilesBridge.isFilesEnabled(NETWORK_NAME)) {
            // The mode string, such as "r" or "rw", is checked by RandomAccessFile, which throws
            // IllegalArgumentException for other values. That check happens only when the gate is
            // open.
            return new RandomAccessFile(file, mode);
        } else {
            throw new FileNotFoundException();
        }
    }
}
