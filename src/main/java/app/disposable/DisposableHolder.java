/*
 * Collects disposable Ordered items and disposes them all at once, and after that any newly added
 * item is disposed immediately. The kind value is fixed at construction and chooses the storage
 * behind items: 0 means an ItemHashSet, and any other value means a LinkedList. Every method
 * switches on kind and casts items to match. add, remove and dispose first read the volatile
 * disposed flag, then recheck it while holding this holder's monitor, so the state change and the
 * detaching of items happen together. Items themselves are disposed outside the lock, and
 * non-fatal failures are rethrown only after every item has been tried.
 */
package app.disposable;

import common.Helpers;
import container.ItemContainer;
import errors.MultipleErrorsException;
import util.ExceptionUtils;
import util.ItemHashSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * 通用容器，可容纳多个一次性对象，例如 Disposable
 * <p>
 * 此容器的操作 {@code add}, {@code remove}, {@code dispose} 是线程安全的，
 * 支持从多个线程并发调用，即使 {@code dispose()} 在其他线程中调用。对容器中实际对象的操作
 * （如处理）并不保证互斥，这需要这些对象本身是线程安全的。
 */
public final class DisposableHolder implements Ordered, ItemContainer {

    /**
     * 向容器中添加一个一次性对象
     * <p>
     * 如果容器已被处理，则立即处理被添加的对象
     *
     * @param item 要添加的对象
     * @return 添加成功返回 true，否则返回 false
     */
    public boolean add(Ordered item) {
        // In the list branch the same item added twice is stored twice and is therefore disposed
        // twice.
        switch (kind) {
            case 0: {
                // The unlocked read is a fast path; the recheck inside synchronized covers a
                // dispose that wins the race between the two checks.
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            ItemHashSet<Ordered> set = (ItemHashSet<Ordered>) items;
                            // Storage is created lazily on the first add, so a holder that never
                            // receives items allocates nothing.
                            if (set == null) {
                                set = new ItemHashSet<Ordered>();
                                items = set;
                            }
                            set.add(item);
                            return true;
                        }
                    }
                }
                // Disposable already disposed, dispose the incoming one
                item.dispose();
                // Reached only after disposed was seen as true, so a false result tells the caller
                // the item was rejected and has already been disposed.
                return false;
            }
            default: {
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            List<Ordered> list = (List<Ordered>) items;
                            if (list == null) {
                                list = new LinkedList<>();
                                items = list;
                            }
                            list.add(item);
                            return true;
                        }
                    }
                }
                // Disposable already disposed, dispose the incoming one
                item.dispose();
                return false;
            }
        }
    }


    // 0 使用哈希集合保存对象，其他值使用链表
    public final int kind;

    /**
     * Because kind can never change, each method can cast items to one fixed type without checking
     * it.
     */
    public DisposableHolder(int kind) {
        this.kind = kind;
    }

    /**
     * volatile so the unlocked reads in add, remove and dispose see a true that another thread
     * wrote under the lock.
     */
    public volatile boolean disposed;
    /**
     * Holds an ItemHashSet or a List depending on kind; it is null until the first add and null
     * again after dispose.
     */
    public Object items;

    /**
     * Returns true if this container has been disposed.
     *
     * @return {@code true} 如果此容器 {@code dispose()} 方法已被调用
     */
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * 处理该容器中的所有对象
     * <p>
     * 处理后容器被清空，之后添加的对象会被立即处理
     * <p>
     * 单个对象抛出的异常会被重新抛出，如果有多个对象在处理期间抛出异常
     * 则抛出 {@code MultipleErrorsException}
     */
    @Override
    public void dispose() {
        switch (kind) {
            case 0: {
                if (disposed) {
                    return;
                }
                ItemHashSet<Ordered> set;
                synchronized (this) {
                    if (disposed) {
                        return;
                    }
                    // Setting the flag and detaching items in one locked step means a later add
                    // sees disposed and disposes its own item, so no item slips in unnoticed.
                    disposed = true;
                    set = (ItemHashSet<Ordered>) items;
                    items = null;
                }

                List<Throwable> errors = null;

                if (set != null) {
                    // Iterates the raw keys array, whose empty slots are null and fail the
                    // instanceof test, so only stored items are disposed.
                    for (Object o : set.keys) {
                        if (o instanceof Ordered) {
                            try {
                                ((Ordered)o).dispose();
                            } catch (Throwable ex) {
                                // Each failure goes to Helpers.throwIfFatal first; whatever it
                                // lets through is collected, and the loop goes on to the remaining
                                // items.
                                Helpers.throwIfFatal(ex);
                                if (errors == null) {
                                    errors = new ArrayList<>();
                                }
                                errors.add(ex);
                            }
                        }
                    }
                    if (errors != null) {
                        // Example: one failing item is rethrown through
                        // ExceptionUtils.wrapOrThrow, while two failures become one
                        // MultipleErrorsException holding both.
                        if (errors.size() == 1) {
                            throw ExceptionUtils.wrapOrThrow(errors.get(0));
                        }
                        throw new MultipleErrorsException(errors);
                    }
                }
                break;
            }
            default: {
                if (disposed) {
                    return;
                }
                List<Ordered> set;
                synchronized (this) {
                    if (disposed) {
                        return;
                    }
                    disposed = true;
                    set = (List<Ordered>) items;
                    items = null;
                }

                List<Throwable> errors = null;

                if (set != null) {
                    // List iteration follows insertion order, so items are disposed in the order
                    // they were added.
                    for (Ordered o : set) {
                        try {
                            o.dispose();
                        } catch (Throwable ex) {
                            Helpers.throwIfFatal(ex);
                            if (errors == null) {
                                errors = new ArrayList<>();
                            }
                            errors.add(ex);
                        }
                    }
                    if (errors != null) {
                        if (errors.size() == 1) {
                            throw ExceptionUtils.wrapOrThrow(errors.get(0));
                        }
                        throw new MultipleErrorsException(errors);
                    }
                }
                break;
            }
        }
    }

    /**
     * 移除并处理指定的一次性对象
     *
     * @param d 要移除并处理的一次性对象
     * @return true 如果操作成功，false 如果容器未持有该对象
     */
    public boolean removeAndDispose(Ordered d) {
        // Both branches behave the same: d is disposed only when remove found it here, so an item
        // not held here, or a holder already disposed, leaves d untouched.
        switch (kind) {
            case 0:
                if (remove(d)) {
                    d.dispose();
                    return true;
                }
                return false;
            default: {
                if (remove(d)) {
                    d.dispose();
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * 从容器中移除对象
     * <p>
     * 如果对象不存在，不会采取任何操作
     * <p>
     * 注意：通过此方法成功移除后，对象将不再被此容器处理
     *
     * @param d 要移除的对象
     * @return 移除成功返回 true，否则返回 false
     */
    @Override
    public boolean remove(Ordered d) {
        switch (kind) {
            case 0: {
                // A null item fails at once with a NullPointerException, even when the holder is
                // already disposed.
                Objects.requireNonNull(d, "Disposable item is null");
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            ItemHashSet<Ordered> set = (ItemHashSet<Ordered>) items;
                            if (set != null) {
                                Object[] keys = set.keys;
                                int mask = set.mask;
                                // The search starts at the slot given by mix of the hash code,
                                // masked to the table size, and walks the open-addressing table
                                // from there.
                                int pos = ItemHashSet.mix(d.hashCode()) & mask;
                                Object current = keys[pos];
                                // 线性探测查找该对象
                                while (current != null) {
                                    // Matching uses equals, so an item that is equal to a stored
                                    // one but not the same object still removes it.
                                    if (current.equals(d)) {
                                        // removeEntry receives the found slot together with the
                                        // keys and mask read above, all under the lock, so no add
                                        // can resize the table between lookup and removal.
                                        set.removeEntry(pos, keys, mask);
                                        return true;
                                    }
                                    // Example with mask 15: slot 15 moves to (15 + 1) & 15 = 0,
                                    // wrapping to the start of the table; reaching an empty slot
                                    // ends the search as not found.
                                    pos = (pos + 1) & mask;
                                    current = keys[pos];
                                }
                            }
                        }
                    }
                }
                // Also returned once the holder is disposed, because its items were already
                // detached.
                return false;
            }
            default: {
                Objects.requireNonNull(d, "Disposable item is null");
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            List<Ordered> set = (List<Ordered>) items;
                            // LinkedList.remove drops only the first equal element, so an item
                            // added twice needs two removals.
                            if (set == null || !set.remove(d)) {
                                return false;
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }
}
