/*
 * Tests two file splitters: FileSplit.splitBySize, which takes a part size in bytes, and
 * FileSplitUtil.splitFile, which takes it in megabytes. Each test writes random bytes to data.bin,
 * splits the file into a new folder and checks the part count, the part names and the last part's
 * size. Joining the parts in returned order must give back the source bytes exactly. Each test
 * ends by passing input the splitter must refuse.
 */
package com.norvonex.sdk.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSplitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private byte[] source(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes repeat from run to run.
        new Random(size).nextBytes(data);
        Files.write(tmp.getRoot().toPath().resolve("data.bin"), data);
        return data;
    }

    /**
     * Parts are concatenated in list order, so a wrong order fails the byte comparison.
     */
    private static byte[] join(List<Path> parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Path part : parts) {
            out.write(Files.readAllBytes(part));
        }
        return out.toByteArray();
    }

    @Test
    public void splitBySizeGivesCompletePaddedParts() throws Exception {
        // 3,001,234 bytes at 300,000 per part gives ten full parts plus one of 1,234 bytes, so 11
        // parts.
        byte[] data = source(10 * 300000 + 1234);
        File dir = tmp.newFolder("parts");
        List<String> parts = new FileSplit().splitBySize(tmp.getRoot() + "/data.bin", dir.getPath(), 300000);
        long written = 0;
        for (String part : parts) {
            written += new File(part).length();
        }
        assertEquals("written when it returns", data.length, written);
        assertEquals(11, parts.size());
        // This splitter numbers parts from 01 with two digits.
        assertEquals(dir.getPath() + "/data.bin.01.part", parts.get(0));
        assertEquals(dir.getPath() + "/data.bin.11.part", parts.get(10));
        List<Path> paths = new ArrayList<>();
        for (String part : parts) {
            paths.add(Paths.get(part));
        }
        assertArrayEquals(data, join(paths));
        try {
            // The output folder was never created, so writing the first part fails.
            new FileSplit().splitBySize(tmp.getRoot() + "/data.bin", tmp.getRoot() + "/missing", 300000);
            fail("a part that can't be written is reported");
        } catch (IOException expected) {
        }
    }

    @Test
    public void splitFileInMegabyteParts() throws Exception {
        // 2,101,473 bytes at 1 MB (1,048,576) per part gives two full parts and a third of 4,321
        // bytes.
        byte[] data = source(2 * 1024 * 1024 + 4321);
        File dir = tmp.newFolder("parts");
        List<Path> parts = FileSplitUtil.splitFile(tmp.getRoot() + "/data.bin", dir.getPath(), 1);
        assertEquals(3, parts.size());
        // Here numbering starts at 1 and has no padding.
        assertEquals("data.bin.3.part", parts.get(2).getFileName().toString());
        assertEquals(4321, Files.size(parts.get(2)));
        assertArrayEquals(data, join(parts));
        try {
            FileSplitUtil.splitFile(tmp.getRoot() + "/data.bin", dir.getPath(), 0);
            fail("0 MB parts are refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
