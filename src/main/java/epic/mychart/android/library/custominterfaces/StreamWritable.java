package epic.mychart.android.library.custominterfaces;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A callback to write to an OutputStream.
 * <p>
 * You will specify how to write using the given OutputStream.
 */
public interface StreamWritable {
    /**
     * Writes this object's content to the given stream; failures surface as IOException.
     */
    void writeTo(OutputStream stream) throws IOException;
}
