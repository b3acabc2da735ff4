package content.body;

/**
 * Describes content by encoding, charset, MIME type and length.
 */
public interface ContentDescriptor {

    String getTransferEncoding();

    /**
     * May be null; FileBody returns whatever charset it was given.
     */
    String getCharset();

    /**
     * Returns the MIME type of this content descriptor.
     */
    String getMimeType();

    /**
     * Returns length of the content described by this content descriptor.
     */
    long getContentLength();

}
