/*
 * Gathers byte-array chunks, each with a count of bytes to use, and joins them into one array on
 * demand. append stores references, not copies, so a chunk changed before toByteArray changes the
 * result.
 */
package com.baidu.android.teleplus.util;

/**
 * Chunk Buffer
 *
 */
public class ChunkBuffer {

    private transient Object[] chunks;
    private transient int[] lengths;
    private int size;

    /**
     * Constructor
     *
     */
    public ChunkBuffer() {
        this(1);
    }

    /**
     * Constructor
     *
     * @param capacity
     */
    public ChunkBuffer(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity < 0: " + capacity);
        }
        this.chunks = new Object[capacity];
        this.lengths = new int[capacity];
    }

    /**
     * Add chunk
     *
     * @param chunk
     * @return
     */
    public ChunkBuffer append(byte[] chunk) {
        return append(chunk, chunk.length);
    }

    /**
     * Add chunk
     *
     * @param chunk
     * @param length the length of chunk
     * @return
     */
    public ChunkBuffer append(byte[] chunk, int length) {
        Object[] objs = chunks;
        int[] lens = lengths;

        int nextSize = size + 1;
        if (nextSize > objs.length) {
            // enlarge size
            int newSize = nextSize + 2;
            Object[] newObjs = new Object[newSize];
            System.arraycopy(objs, 0, newObjs, 0, size);
            objs = newObjs;
            chunks = objs;

            int[] newLens = new int[newSize];
            System.arraycopy(lens, 0, newLens, 0, size);
            lens = newLens;
            lengths = lens;
        }
        // length must not exceed chunk.length, or the copy in toByteArray throws.
        objs[size] = chunk;
        lens[size] = length;
        size = nextSize;

        return this;
    }

    /**
     * Convert chunk to byte[]
     *
     * @return
     */
    public byte[] toByteArray() {
        final Object[] objs = chunks;
        final int[] lens = lengths;
        final int size = this.size;

        int length = 0;
        // Summing the whole array gives the same total as summing the first size entries, because
        // unused slots stay 0.
        for (int i = 0; i < lens.length; i++) {
            length += lens[i];
        }

        if (length == 0) {
            return new byte[0];
        }

        byte[] bytes = new byte[length];
        int curLength = 0;
        for (int i = 0; i < size; i++) {
            // Copies the first lens[i] bytes of each chunk, in append order.
            System.arraycopy(objs[i], 0, bytes, curLength, lens[i]);
            curLength += lens[i];
        }

        return bytes;
    }
}
