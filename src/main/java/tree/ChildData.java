/*
 * Leaf node holding a C value. The constructor adds the node to the given parent's children, so
 * the parent must exist first, and a null parent throws.
 */
package tree;

public class ChildData<P, C> implements TreeNode<P, C> {

    public final C data;

    public ChildData(C data, ParentData<P, C> parent) {
        this.data = data;
        parent.children.add(this);
    }

    @Override
    public boolean isParent() {
        return false;
    }

    @Override
    public ParentData<P, C> asParent2() {
        throw new UnsupportedOperationException("can not call asParent() on ChildData");
    }

    @Override
    public ChildData<P, C> asChild2() {
        return this;
    }

}
