/*
 * Splits a file into numbered part files of a fixed byte size and copies the parts in parallel.
 * splitBySize works out the part count, names each part, and submits one SplitRunnable per part to
 * a pool it creates for that call. It returns the part paths only after every task has finished,
 * and it turns a task failure into an IOException.
 */
package com.norvonex.sdk.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileSplit {

    /**
     * 分割文件
     *
     * @param sourceFile 源文件
     * @param targetDir  目标文件夹
     * @param byteSize   分割后文件大小 单位 字节
     * @return 分割后的文件列表
     */
    public List<String> splitBySize(String sourceFile, String targetDir, int byteSize) throws IOException {
        List<String> partFileList = new ArrayList<>();
        File sFile = new File(sourceFile);

        //计算分割后文件个数
        int partCount = (int) Math.ceil(sFile.length() / (double) byteSize);
        // A zero-length file, or a missing one, for which File.length reports 0, yields an empty
        // list without starting any threads.
        if (partCount == 0) return partFileList;

        //分割后文件名基准位数 如321 位数为3
        int nameNum = ("" + partCount).length();

        targetDir = targetDir.substring(targetDir.length() - 1, targetDir.length()).equals("\\") ? targetDir : targetDir + "/";

        //线程池核心线程数为分块个数
        ExecutorService threadPool = new ThreadPoolExecutor(partCount, partCount * 3, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(partCount * 2));

        List<Future<?>> parts = new ArrayList<>();
        for (int i = 0; i < partCount; i++) {
            //原文件名 + 标识i（1开始，左侧补零）+ 扩展名
            String partFileName = sFile.getName() + "." + leftPad(("" + (i + 1)), nameNum, '0') + ".part";
            // The index is widened to long before the multiply so that offsets past 2 GB do not
            // overflow int. The third 5 MB part, for example, starts at 2 * 5,242,880 =
            // 10,485,760.
            parts.add(threadPool.submit(new SplitRunnable(byteSize, (long) i * byteSize, targetDir + partFileName, sFile, partCount)));
            partFileList.add(targetDir + partFileName);
        }
        //关闭线程池，等分块写完再返回，有分块写失败则报错
        threadPool.shutdown();
        try {
            // Waiting for termination and then calling get on each future rethrows the first
            // failure in submission order. For an I/O error the cause is the UncheckedIOException
            // thrown by the task.
            threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            for (Future<?> part : parts) {
                part.get();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        }
        return partFileList;
    }

    /**
     * 左侧补位
     *
     * @param str     要处理的字符串
     * @param len     补位后长度
     * @param padChar 要补齐的字符
     * @return 补齐后的字符串
     */
    static String leftPad(String str, int len, char padChar) {
        if (str.length() >= len) {
            return str;
        }
        char[] padding = new char[len];
        Arrays.fill(padding, padChar);
        char[] original = str.toCharArray();
        System.arraycopy(original, 0, padding, len - original.length, original.length);
        return new String(padding);
    }
}
