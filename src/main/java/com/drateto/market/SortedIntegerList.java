/*
 * Linked list kept in ascending order after each add, with duplicates dropped and the main
 * accessors synchronized on the list.
 */
package com.drateto.market;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * List which maintains the order of integer
 */
public class SortedIntegerList<E> extends LinkedList<E> {

    /**
     * Appends, then sorts a snapshot and writes it back through the iterator, so elements must be
     * mutually Comparable. Example: [3, 5] plus 4 becomes [3, 4, 5]. A duplicate is skipped but
     * still returns true.
     */
    public synchronized boolean add(E e) {
        boolean result = true;
        if ( !super.contains(e) ) {
            result = super.add(e);
            Object[] array = this.toArray();
            Arrays.sort(array);
            int i = 0;
            for (ListIterator<E> it = this.listIterator(); it.hasNext(); ) {
                it.next();
                it.set((E) array[i]);
                i++;
            }
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized boolean contains(Object o) {
        return super.contains(o);
    }

    @Override
    public synchronized E get(int index) {
        return super.get(index);
    }

    @Override
    public synchronized boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public synchronized E remove(int index) {
        return super.remove(index);
    }

    @Override
    public synchronized boolean remove( Object o) {
        return super.remove(o);
    }
}
