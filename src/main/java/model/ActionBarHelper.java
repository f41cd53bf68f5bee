package model;

import java.util.LinkedList;

/**
 * The stack of documents a page has walked into, newest first, and the root they belong to.
 */
public class ActionBarHelper extends LinkedList<DocumentInfo> {
    public RootInfo root;
}
