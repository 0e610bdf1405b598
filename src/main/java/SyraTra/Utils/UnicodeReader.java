package SyraTra.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader that skips a leading Unicode BOM and picks the charset from it. It falls back to
 * defaultEncoding when there is none.
 */
public class UnicodeReader extends Reader {

    private PushbackInputStream pushbackStream;
    private InputStreamReader decodedReader = null;
    private String defaultEncoding;

    /**
     * Construct UnicodeReader
     * @param in Input stream.
     * @param defaultEncoding Default encoding to be used if BOM is not found,
     * or <code>null</code> to use system default encoding.
     */
    public UnicodeReader(InputStream in, String defaultEncoding) {
    	// The pushback capacity of 4 matches the longest BOM checked. It must not be smaller than
    	// the bytes unread in init.
    	pushbackStream = new PushbackInputStream(in, 4);
        this.defaultEncoding = defaultEncoding;
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
     * Get stream encoding or NULL if stream is uninitialized. Call init() or
     * read() method to initialize it.
     */
    public String getEncoding() {
        if (decodedReader == null) {
            return null;
        }
        return decodedReader.getEncoding();
    }

    /**
     * Read-ahead four bytes and check for BOM marks. Extra bytes are unread
     * back to the stream, only BOM bytes are skipped.
     */
    protected void init() throws IOException {
        // Decoding is set up only once, on the first read or close.
        if (decodedReader != null) {
            return;
        }

        String encoding;
        byte bom[] = new byte[4];
        int unread;
        int n = pushbackStream.read(bom, 0, bom.length);

        if ((bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00) && (bom[2] == (byte) 0xFE) && (bom[3] == (byte) 0xFF)) {
            encoding = "UTF-32BE";
            unread = n - 4;
        } else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE) && (bom[2] == (byte) 0x00) && (bom[3] == (byte) 0x00)) {
            encoding = "UTF-32LE";
            unread = n - 4;
        } else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
            encoding = "UTF-8";
            unread = n - 3;
        } else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF)) {
            encoding = "UTF-16BE";
            unread = n - 2;
        } else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
            encoding = "UTF-16LE";
            unread = n - 2;
        } else {
            // Unicode BOM mark not found, unread all bytes and use defaultEncoding
            encoding = defaultEncoding;
            unread = n;
        }
        if (unread > 0) {
        	// The bytes after the BOM start at index n - unread, which is the BOM length. They are
        	// pushed back so that no content is lost.
        	pushbackStream.unread(bom, (n - unread), unread);
        }
        if (encoding == null){
            // With a null encoding, the platform default charset is used.
            decodedReader = new InputStreamReader(pushbackStream);
        }else{
            decodedReader = new InputStreamReader(pushbackStream, encoding);
        }
    }

    @Override
    public void close() throws IOException {
        // init runs first so that decodedReader is never null when it is closed.
        init();
        decodedReader.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        init();
        return decodedReader.read(cbuf, off, len);
    }
    
}
