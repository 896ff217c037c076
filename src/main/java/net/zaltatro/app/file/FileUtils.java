/*
 * Static file helpers built on java.io listFiles recursion: clearing a directory tree, existence
 * and emptiness checks, a readable size string, and zipping a directory. zipDirectory first asks
 * hasFiles whether there is anything to pack, then creates the zip's parent and lets addToZip walk
 * the tree writing one entry per file. Both walks take the zip file as a path to skip, so a zip
 * written inside its own source directory is never read into itself.
 */
package net.zaltatro.app.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Deletes a file, or everything inside a directory (the directory itself stays).
     */
    public static boolean deleteFile(String path) {
        // listFiles gives null for a plain file, a missing path or an unreadable directory, which
        // all take the single-file branch.
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            // A path that is already gone counts as deleted.
            return !file.exists() || file.delete();
        }
        boolean ok = true;
        for (File child : children) {
            // The non-short-circuit &= keeps deleting after a failure, so as much as possible goes
            // and the result is false if any child stayed; a child directory is removed only after
            // its contents went.
            ok &= deleteFile(child.getPath()) && (!child.exists() || child.delete());
        }
        return ok;
    }

    public static boolean isFileExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * True when the directory is missing or holds nothing.
     */
    public static boolean isDirEmpty(String dir) {
        // A missing path and a plain file both give null, so both count as empty.
        File[] children = new File(dir).listFiles();
        return children == null || children.length == 0;
    }

    /**
     * Size as text, e.g. "512B", "3.4K", "1.2M".
     */
    public static String getFileSizeText(String path) {
        // length() is 0 for a missing file, which prints "0B".
        double size = new File(path).length();
        String[] units = {"B", "K", "M", "G"};
        int unit = 0;
        // Divides by 1024 until below it or at G; 3,500,000 bytes gives 3417.97 K, then 3.34,
        // printed "3.3M", and anything past G stays in G.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes print with no decimal, e.g. "512B"; larger units use one decimal and a dot in any
        // locale.
        return unit == 0 ? (long) size + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * Zips every file under srcDir into zipPath, entries under the folder "name/".
     * Returns the zip, or null when srcDir holds no file.
     */
    public static File zipDirectory(String srcDir, String zipPath, String name) throws IOException {
        // Absolute paths let equals match the zip file when zipPath lies under srcDir.
        File src = new File(srcDir).getAbsoluteFile();
        File zipFile = new File(zipPath).getAbsoluteFile();
        // Only files count: empty subdirectories or an existing zip at zipPath alone give null.
        if (!hasFiles(src, zipFile)) {
            return null;
        }
        File parent = zipFile.getParentFile();
        // Creates the parent only when missing; failing to do so aborts before any zip is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Closing the stream writes the zip's central directory, so the file is complete only
        // after this block.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addToZip(out, src, name, zipFile);
        }
        return zipFile;
    }

    private static boolean hasFiles(File dir, File skip) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A subdirectory counts only if a file lies somewhere below it.
                if (child.isDirectory() ? hasFiles(child, skip) : !child.equals(skip)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void addToZip(ZipOutputStream out, File dir, String entryDir, File skip) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // With name "logs", a file a.txt in srcDir/sub becomes "logs/sub/a.txt"; empty
            // directories get no entry.
            String entryName = entryDir + "/" + child.getName();
            if (child.isDirectory()) {
                addToZip(out, child, entryName, skip);
            } else if (!child.equals(skip)) {
                out.putNextEntry(new ZipEntry(entryName));
                try (InputStream in = new FileInputStream(child)) {
                    // Streams in 8 KB chunks, so large files are not held in memory.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
