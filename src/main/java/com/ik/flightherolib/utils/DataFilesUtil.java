/*
 * Copies one file's bytes to another path, overwriting the destination, and closes both streams
 * even when reading or writing fails.
 */
package com.ik.flightherolib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataFilesUtil {

    static public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // The loop ends when read returns -1 at end of file; each chunk holds up to 1024
                // bytes, and only len bytes of it are written.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            // The nested finally blocks close the input even if opening the output throws.
            in.close();
        }
    }

}
