package unnamed;

import java.io.FileNotFoundException;

/** Work on one root of SpecialDocProvider, given the root id and the first part of the document id. */
public interface RootHandler {
    Object invoke(Object rootId, Object path) throws FileNotFoundException;
}
