/*
 * Copies one byte range of a source file into its own part file. Each task opens its own handle on
 * the source, so parallel tasks share no file position.
 */
package com.norvonex.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

public class SplitRunnable implements Runnable {

    int byteSize;
    String partFileName;
    File originFile;
    long startPos;
    int chunks;

    public SplitRunnable(int byteSize, long startPos, String partFileName, File originFile, int chunks) {
        this.startPos = startPos;
        this.byteSize = byteSize;
        this.partFileName = partFileName;
        this.originFile = originFile;
        this.chunks = chunks;
    }

    @Override
    public void run() {
        try (RandomAccessFile rFile = new RandomAccessFile(originFile, "r")) {
            byte[] b = new byte[byteSize];
            rFile.seek(startPos);//移动指针到每“段”开头
            // s is the number of bytes actually read, which is smaller for the last part, and only
            // those bytes are written.
            int s = rFile.read(b);
            try (OutputStream os = new FileOutputStream(partFileName)) {
                os.write(b, 0, s);
                os.flush();
            }
        } catch (IOException e) {
            // The exception is wrapped as unchecked because run cannot throw IOException, and the
            // executor keeps it in the task's future.
            throw new UncheckedIOException(e);
        }
    }
}
