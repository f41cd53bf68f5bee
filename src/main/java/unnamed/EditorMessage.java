package unnamed;

import java.util.HashMap;

/** A message to the edit area: a name and its parameters. */
public final class EditorMessage {
    public String name;
    public HashMap params;
}
