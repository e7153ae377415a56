package com.norvonex.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SplitRunnable implements Runnable {

    int byteSize;
    String partFileName;
    File originFile;
    int startPos;
    int chunks;

    public SplitRunnable(int byteSize, int startPos, String partFileName, File originFile, int chunks) {
        this.startPos = startPos;
        this.byteSize = byteSize;
        this.partFileName = partFileName;
        this.originFile = originFile;
        this.chunks = chunks;
    }

    @Override
    public void run() {
        RandomAccessFile rFile;
        OutputStream os;
        try {
            rFile = new RandomAccessFile(originFile, "r");
            byte[] b = new byte[byteSize];
            rFile.seek(startPos);//移动指针到每“段”开头
            int s = rFile.read(b);
            os = new FileOutputStream(partFileName);
            os.write(b, 0, s);
            os.flush();
            os.close();
            rFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
