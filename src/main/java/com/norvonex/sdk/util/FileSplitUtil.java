/*
 * Splits a file one part after another into parts of a whole number of megabytes, reading through
 * a single channel on the source. splitFile writes every full-size part first and then one shorter
 * part for any leftover bytes, each through writePartToFile. That method appends the new path to
 * the shared list, so the returned order matches the byte order.
 */
package com.norvonex.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileSplitUtil {

	private static final String dir = "D:\\新建文件夹\\新建文件夹\\";		// 文件分割存放路径
	private static final String suffix = ".part";
	
	
	public static void main(String[] args) throws Exception {
		splitFile("D:\\test.mov", FileUtils.getTempDirectoryPath(), 5);
	}

	/**
	 * 文件分割
	 * @param fromPath 需要分割的文件路径
	 * @param toPath 输出路径
	 * @param mBperSplit 分割后文件大小，单位MB
	 * @return 分割完毕，返回分割好的分片列表。
	 * @throws IOException
	 */
	public static List<Path> splitFile(String fromPath, String toPath, int mBperSplit) throws IOException {
		if (mBperSplit <= 0) {
			throw new IllegalArgumentException("mBperSplit must be more than zero");
		}
		List<Path> partFiles = new ArrayList<Path>();
		final long sourceSize = Files.size(Paths.get(fromPath));
		final long bytesPerSplit = 1024L * 1024L * mBperSplit;
		// For a 12 MB file with 5 MB parts, numSplits is 2 and remainingBytes is 2 MB, which gives
		// parts at offsets 0, 5 MB and 10 MB. An empty file gives no parts and an empty list.
		final long numSplits = sourceSize / bytesPerSplit;
		final long remainingBytes = sourceSize % bytesPerSplit;
		int position = 0;

		try (RandomAccessFile sourceFile = new RandomAccessFile(fromPath, "r");
		         FileChannel sourceChannel = sourceFile.getChannel()) {
			File f = new File(fromPath);
	        for (; position < numSplits; position++) {
	        	int nameNum=(position + "").length();
	        	String subfix = leftPad((position + 1 + ""), nameNum, '0') + suffix;
	        	String partName = f.getName()+"."+subfix;
	        	// position * bytesPerSplit is computed as a long because bytesPerSplit is a long,
	        	// so offsets past 2 GB stay exact.
	        	writePartToFile(bytesPerSplit, position * bytesPerSplit, sourceChannel, partFiles, partName,toPath);
	        }
	        if (remainingBytes > 0) {
	        	int nameNum=(position + "").length();
	        	String subfix = leftPad((position + 1 + ""), nameNum, '0') + suffix;
	        	String partName = f.getName()+"."+subfix;
	        	// After the loop, position equals numSplits, so the remainder part starts right
	        	// after the last full part and takes the next 1-based number.
	        	writePartToFile(remainingBytes, position * bytesPerSplit, sourceChannel, partFiles, partName,toPath);
	        }
		}
		return partFiles;
	}

	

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
	
	
	
	 private static void writePartToFile(long byteSize, long position, FileChannel sourceChannel, List<Path> partFiles, String name,String toPath)
	            throws IOException {
		 	
	        final Path partFile = Paths.get(toPath+"/"+name);
	        try (RandomAccessFile toFile = new RandomAccessFile(partFile.toFile(), "rw");
	             FileChannel toChannel = toFile.getChannel()) {
	            // transferFrom reads from the source channel's current position, so the position
	            // must be set before every copy. The part file is written starting at offset 0.
	            sourceChannel.position(position);
	            toChannel.transferFrom(sourceChannel, 0, byteSize);
	        }
	        // The path is added only after the part file is closed, so a failed copy throws before
	        // this line and the part is left out of the list.
	        partFiles.add(partFile);
	    }
}
