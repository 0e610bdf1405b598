/*
 * Tests File's text reading and writing, UnicodeReader's byte-order-mark handling, the names
 * RandomFileRenamePolicy gives and EncryptUtil.MD5Encode. Every file lives in JUnit's temporary
 * folder.
 */
package SyraTra.Utils;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String bytes(byte[] bom, String text, String charset) throws Exception {
        java.io.File f = dir.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bom);
            out.write(text.getBytes(charset));
        }
        return f.getPath();
    }

    @Test
    public void readAndWriteText() throws Exception {
        String path = dir.getRoot() + "/plan.xml";
        File.write(path, "工期\nok");
        // The written newline does not come back, since read returns the text without line breaks.
        assertEquals("工期ok", File.read(path));
        // getFileName returns the extension, here xml.
        assertEquals("xml", File.getFileName(path));
        // Counts this process's open descriptors in /proc/self/fd, which exists on Linux. Twenty
        // reads adding fewer than ten shows that read closes its file.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            File.read(path);
        assertTrue("files are closed", new java.io.File("/proc/self/fd").list().length < open + 10);
        // Each mark is written before the text; read drops it and decodes with the matching
        // charset.
        assertEquals("UTF-8 BOM skipped", "日程", File.read(bytes(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "日程", "UTF-8")));
        assertEquals("UTF-16 BOM decoded", "日程", File.read(bytes(new byte[] {(byte) 0xFF, (byte) 0xFE}, "日程", "UTF-16LE")));
        // With no mark, UnicodeReader uses the charset it was given and reports it as UTF8.
        Reader plain = new UnicodeReader(new FileInputStream(bytes(new byte[0], "ab", "UTF-8")), "UTF-8");
        char[] buf = new char[4];
        assertEquals(2, plain.read(buf, 0, 4));
        assertEquals("UTF8", ((UnicodeReader) plain).getEncoding());
        plain.close();
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        // The new name keeps only the last extension, gz, and the same folder.
        java.io.File renamed = new RandomFileRenamePolicy().rename(new java.io.File(dir.getRoot(), "plan.tar.gz"));
        assertEquals(dir.getRoot(), renamed.getParentFile());
        assertTrue(renamed.getName(), renamed.getName().matches("\\d+\\.gz"));
        // A name without an extension comes back as digits only.
        assertTrue(new RandomFileRenamePolicy().rename(new java.io.File("plan")).getName().matches("\\d+"));
        // A file is created for every millisecond of the next three seconds. The returned file
        // must not exist, so rename passes over names already taken.
        long now = System.currentTimeMillis();
        for (long t = now; t < now + 3000; t++)
            new java.io.File(dir.getRoot(), t + ".gz").createNewFile();
        assertFalse("taken names are skipped", new RandomFileRenamePolicy().rename(new java.io.File(dir.getRoot(), "b.gz")).exists());
    }

    @Test
    public void md5() {
        // Lowercase hex digest of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.MD5Encode("abc"));
    }
}
