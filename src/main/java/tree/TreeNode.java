/*
 * Node of a two-level tree that reports whether it is a parent or a child.
 */
package tree;

public interface TreeNode<P, C> {
    ParentData<P, C> asParent2();

    ChildData<P, C> asChild2();

    boolean isParent();
}
