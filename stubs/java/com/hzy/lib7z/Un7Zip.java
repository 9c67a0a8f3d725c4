package com.hzy.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the 7z extraction library (com.hzy.lib7z), which no package registry serves.
 * Only the member the app calls, extract7z, is here; it hands the work on to commons-compress.
 */
public class Un7Zip {

    /**
     * Extracts every file of the 7z archive into the folder (created when missing).
     * Returns true when the whole archive was extracted.
     */
    public static boolean extract7z(String archive, String folder) {
        File out = new File(folder);
        if (!out.isDirectory() && !out.mkdirs()) {
            return false;
        }
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
            String root = out.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = sevenZ.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
