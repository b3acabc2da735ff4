/*
 * Content body backed by a file on disk: the constructors chain down to the four-argument form,
 * and writeTo streams the file's bytes to a caller's stream. getContentLength asks the file at
 * call time, so it follows later changes to the file.
 */
package content.body;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody extends AbstractContentBody {
    
    private final File file;
    private final String filename;
    private final String charset;

    public FileBody(final File file, final String mimeType) {
        this(file, mimeType, (String) null);
    }
    
    public FileBody(final File file, final String mimeType, final String charset) {
        this(file, null, mimeType, charset);
    }
    
    /**
     * A null filename falls back to file.getName(), so getFilename never returns null; a null
     * charset is kept as is.
     */
    public FileBody(final File file, final String filename, final String mimeType, final String charset) {
        super(mimeType);
        if (file == null) throw new IllegalArgumentException("File may not be null");
        this.file = file;
        if (filename != null) {
            this.filename = filename;
        } else {
            this.filename = file.getName(); 
        }
        this.charset = charset;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public String getCharset() {
        return charset;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public long getContentLength() {
        return file.length();
    }

    @Override
    public void writeTo(final OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in;
        try {
            in = new FileInputStream(this.file);
            
            try {
                // Copies in 4096-byte chunks until read returns -1; only the first l bytes of each
                // chunk are written.
                byte[] tmp = new byte[4096];
                int l;
                while((l = in.read(tmp)) != -1) {
                    out.write(tmp, 0, l);
                }
                out.flush();
            } finally {
                // Closes the file even when a write fails; the output stream is flushed but left
                // open for its owner.
                in.close();
            }
        }
        catch (IOException e) {
            // The IOException leaves writeTo unchanged though undeclared, so callers that need it
            // must catch it as Exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
