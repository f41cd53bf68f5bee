/*
 * Tree node holding a P value and a mutable list of its children, filled by each ChildData
 * constructed with it. asChild2 throws, so check isParent first.
 */
package tree;

import java.util.ArrayList;
import java.util.List;

public class ParentData<P, C> implements TreeNode<P, C> {

    public final P data;
    public final List<ChildData<P, C>> children = new ArrayList<>();

    public ParentData(P data) {
        this.data = data;
    }

    @Override
    public boolean isParent() {
        return true;
    }

    @Override
    public ParentData<P, C> asParent2() {
        return this;
    }

    @Override
    public ChildData<P, C> asChild2() {
        throw new UnsupportedOperationException("can not call asChild() on ParentData");
    }


}
