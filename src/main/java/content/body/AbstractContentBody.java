/*
 * Base for content bodies that stores the MIME type passed to the constructor, rejecting null with
 * IllegalArgumentException, and returns it from getMimeType; subclasses provide the remaining
 * ContentBody methods.
 */
package content.body;

public abstract class AbstractContentBody implements ContentBody {

    private final String mimeType;

    public AbstractContentBody(String mimeType) {
        super();

        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        int index = mimeType.indexOf('/');
        if (index != -1) {
            String mimeTypeMain = mimeType.substring(0, index);
            String mimeTypeSub = mimeType.substring(index + 1);
            
        }
    }
    
    @Override
    public String getMimeType() {
        return mimeType;
    }

}
