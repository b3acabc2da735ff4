package content.body;

import java.io.OutputStream;

/**
 * A body with a file name that can copy its bytes to a stream.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Returns the file name of this content body.
     */
    String getFilename();

    /**
     * Writes the content of the body to an output stream.
     * 
     * @param out the output stream to write to
     */
    void writeTo(OutputStream out);

}
