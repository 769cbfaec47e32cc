/*
 * Maps long keys to objects in two parallel arrays kept sorted by key, so lookups use binary
 * search and index order is key order. Removal only marks a slot with DELETED and sets garbage,
 * and gc() later shifts the live entries down. The index-based readers size(), keyAt() and
 * valueAt() compact first, so their indexes count only live entries. put() reuses a marked slot
 * when it sits at the insertion point, and otherwise grows the arrays to the size
 * idealLongArraySize picks.
 */
package android.support.v4.util;

/**
 * long 键到对象的映射，键按升序保存；删除时只做标记，之后再压缩。
 */
public class LongSparseArray<E> implements Cloneable {
    /**
     * This marks deleted slots and is compared by identity.
     */
    private static final Object DELETED = new Object();
    /**
     * This is true when marked slots may remain. gc() compacts them away.
     */
    private boolean garbage;
    /**
     * keys[0..size) ascends strictly and values[k] belongs to keys[k]; marked slots keep their
     * key, so the order holds across them too.
     */
    private long keys[];
    private Object values[];
    /**
     * This is the number of used slots, including marked ones until compaction.
     */
    private int size;

    @Override
    public Object clone() {
        return copy();
    }

    public LongSparseArray() {
        // For example, idealLongArraySize(10) is idealByteArraySize(80) / 8 = 116 / 8, so 14 slots.
        this(10);
    }

    /**
     * Capacity is rounded by idealLongArraySize: for example 0 gives idealByteArraySize(0) = 4
     * bytes, which is 0 slots, so the first put grows the arrays.
     */
    public LongSparseArray(int i) {
        int capacity = idealLongArraySize(i);
        keys = new long[capacity];
        values = new Object[capacity];
        size = 0;
    }

    public LongSparseArray copy() {
        LongSparseArray c1 = null;
        try {
            // The arrays are copied so the clone does not share storage with this object. The
            // values themselves are shared.
            c1 = (LongSparseArray) super.clone();
            c1.keys = keys.clone();
            c1.values = values.clone();
        } catch (CloneNotSupportedException e) {
        }
        return c1;
    }

    /**
     * The slot is marked by index, not by key. The index must be below the used count.
     */
    public void removeAt(int i) {
        if (values[i] != DELETED) {
            values[i] = DELETED;
            garbage = true;
        }
    }

    private void gc() {
        // i is the write position and i1 the read position; i never passes i1, so entries only
        // move left. Example: values {A, DELETED, B} become {A, B, null} with size 2.
        int e = size;
        long al[] = keys;
        Object aobj[] = values;
        int i = 0;
        for (int i1 = 0; i1 < e; i1++) {
            Object obj = aobj[i1];
            // Compaction keeps key order and nulls the slots it vacates.
            if (obj != DELETED) {
                if (i1 != i) {
                    al[i] = al[i1];
                    aobj[i] = obj;
                    aobj[i1] = null;
                }
                i++;
            }
        }

        garbage = false;
        size = i;
    }

    public void put(long l, E e) {
        int i = binarySearch(keys, 0, size, l);
        // binarySearch also finds a key whose slot is marked, so putting it again just overwrites
        // DELETED; garbage stays set until the next gc().
        if (i >= 0) {
            values[i] = e;
            return;
        } else {
            i = ~i;
            // A marked slot at the insertion point is reused without shifting, and order still
            // holds.
            if (i < size && values[i] == DELETED) {
                keys[i] = l;
                values[i] = e;
                return;
            }
        }
        // Compaction happens only when the arrays are full. The insertion index is then recomputed
        // because indexes move.
        if (garbage && size >= keys.length) {
            gc();
            // The key was absent before compaction and still is, so the search is negative and ~
            // turns it into the insertion point.
            i = ~binarySearch(keys, 0, size, l);
        }
        if (size >= keys.length) {
            // Example: 14 full slots give idealLongArraySize(15) = idealByteArraySize(120) / 8 =
            // 244 / 8, so 30 slots.
            int e1 = idealLongArraySize(size + 1);
            long al[] = new long[e1];
            Object aobj[] = new Object[e1];
            System.arraycopy(keys, 0, al, 0, keys.length);
            System.arraycopy(values, 0, aobj, 0, values.length);
            keys = al;
            values = aobj;
        }
        // The tail is shifted right to open slot i.
        if (size - i != 0) {
            System.arraycopy(keys, i, keys, i + 1, size - i);
            System.arraycopy(values, i, values, i + 1, size - i);
        }
        keys[i] = l;
        values[i] = e;
        size++;
        return;
    }

    /**
     * 获得一个map的映射的数目
     * @return 返回映射的数目
     */
    public int size() {
        // Compacting first means the count never includes marked slots.
        if (garbage) {
            gc();
        }
        return size;
    }

    /**
     * 返回指定索引处的键。
     */
    public long keyAt(int i) {
        if (garbage) {
            gc();
        }
        return keys[i];
    }

    /**
     * 返回指定索引处的值。
     */
    public E valueAt(int i) {
        if (garbage) {
            gc();
        }
        return (E) values[i];
    }

    /**
     * 从 SparseArrays 删除所有映射。
     */
    public void clear() {
        // Capacity is kept, and only the references are dropped.
        int i = size;
        Object aobj[] = values;
        for (int j = 0; j < i; j++) {
            aobj[j] = null;
        }

        size = 0;
        garbage = false;
    }

    /**
     * 二分查找；找不到时返回插入位置的按位取反。
     */
    private static int binarySearch(long al[], int i, int j, long l) {
        // This searches j entries from i. For keys {2,5,9}, searching for 6 returns ~2, which is
        // -3.
        int k = i - 1;
        int i1 = i + j;
        do {
            if (i1 - k <= 1)
                break;
            int j1 = (i1 + k) / 2;
            if (al[j1] < l)
                k = j1;
            else
                i1 = j1;
        } while (true);
        // At loop end i1 is the first index in the range whose key is not below l, or i + j when
        // every key is lower.
        if (i1 == i + j)
            i1 = ~(i + j);
        else if (al[i1] != l)
            i1 = ~i1;
        return i1;
    }

    /**
     * 把所需字节数向上取为 2 的幂减 12。
     */
    public static int idealByteArraySize(int i) {
        // It returns the smallest (1 << j) - 12 that is at least i, trying j from 4 upward.
        for (int j = 4; j < 32; j++) {
            // For example, idealByteArraySize(80) gives 116, which is 128 minus 12.
            if (i <= (1 << j) - 12) {
                i = (1 << j) - 12;
                break;
            }
        }
        return i;
    }

    public static int idealLongArraySize(int i) {
        // The byte size for i longs is rounded up, then divided back into longs; a remainder below
        // 8 bytes is dropped, as idealByteArraySize(0) = 4 gives 0 slots.
        return idealByteArraySize(i * 8) / 8;
    }
}
