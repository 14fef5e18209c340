package com.es.utils;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FormatterPool {
    /** Pool of available formatters */
    private List<FormatterWrapper> pool = new ArrayList<FormatterWrapper>();

    /**
     * Acquire an item from the pool
     * @return a new formatter wrapper from the pool
     */
    @NonNull
    public synchronized FormatterWrapper acquire() {
        // Hands out the oldest released wrapper, or a new one when none are free, so this never
        // returns null.
        return pool.isEmpty() ? new FormatterWrapper() : pool.remove(0);
    }

    /** Release an item back into the pool for re-use
     * @param formatter wrapper instance to return to the pool
     */
    public synchronized void release(FormatterWrapper formatter) {
        // A second release of the same wrapper is ignored, so it cannot be handed out twice.
        if (!pool.contains(formatter)) {
            pool.add(formatter);
        }
    }

    public synchronized void clear() {
        pool.clear();
    }
}
