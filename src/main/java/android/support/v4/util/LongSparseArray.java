package android.support.v4.util;

/**
 * long 键到对象的映射，键按升序保存；删除时只做标记，之后再压缩。
 */
public class LongSparseArray<E> implements Cloneable {
    /**
     * This marks deleted slots and is compared by identity.
     */
    private static final Object a = new Object();
    /**
     * This is true when marked slots may remain. d() compacts them away.
     */
    private boolean b;
    private long c[];
    private Object d[];
    /**
     * This is the number of used slots, including marked ones until compaction.
     */
    private int e;

    @Override
    public Object clone() {
        return a();
    }

    public LongSparseArray() {
        // For example, e(10) = d(80)/8 = 116/8, which gives 14 slots.
        this(10);
    }

    public LongSparseArray(int i) {
        int e = e(i);
        c = new long[e];
        d = new Object[e];
        this.e = 0;
    }

    public LongSparseArray a() {
        LongSparseArray c1 = null;
        try {
            // The arrays are copied so the clone does not share storage with this object. The
            // values themselves are shared.
            c1 = (LongSparseArray) super.clone();
            c1.c = (long[]) c.clone();
            c1.d = (Object[]) d.clone();
        } catch (CloneNotSupportedException e) {
        }
        return c1;
    }

    /**
     * The slot is marked by index, not by key. The index must be below the used count.
     */
    public void removeAt(int i) {
        if (d[i] != a) {
            d[i] = a;
            b = true;
        }
    }

    private void d() {
        int e = this.e;
        long al[] = c;
        Object aobj[] = d;
        int i = 0;
        for (int i1 = 0; i1 < e; i1++) {
            Object obj = aobj[i1];
            // Compaction keeps key order and nulls the slots it vacates.
            if (obj != a) {
                if (i1 != i) {
                    al[i] = al[i1];
                    aobj[i] = obj;
                    aobj[i1] = null;
                }
                i++;
            }
        }

        b = false;
        this.e = i;
    }

    public void put(long l, E e) {
        int i = a(c, 0, this.e, l);
        if (i >= 0) {
            d[i] = e;
            return;
        } else {
            i = ~i;
            // A marked slot at the insertion point is reused without shifting, and order still
            // holds.
            if (i < this.e && d[i] == a) {
                c[i] = l;
                d[i] = e;
                return;
            }
        }
        // Compaction happens only when the arrays are full. The insertion index is then recomputed
        // because indexes move.
        if (b && this.e >= c.length) {
            d();
            i = ~a(c, 0, this.e, l);
        }
        if (this.e >= c.length) {
            int e1 = e(this.e + 1);
            long al[] = new long[e1];
            Object aobj[] = new Object[e1];
            System.arraycopy(c, 0, al, 0, c.length);
            System.arraycopy(d, 0, aobj, 0, d.length);
            c = al;
            d = aobj;
        }
        // The tail is shifted right to open slot i.
        if (this.e - i != 0) {
            System.arraycopy(c, i, c, i + 1, this.e - i);
            System.arraycopy(d, i, d, i + 1, this.e - i);
        }
        c[i] = l;
        d[i] = e;
        this.e++;
        return;
    }

    /**
     * 获得一个map的映射的数目
     * @return 返回映射的数目
     */
    public int size() {
        if (b) {
            d();
        }
        return e;
    }

    /**
     * 返回指定索引处的键。
     */
    public long keyAt(int i) {
        if (b) {
            d();
        }
        return c[i];
    }

    /**
     * 返回指定索引处的值。
     */
    public E valueAt(int i) {
        if (b) {
            d();
        }
        return (E) d[i];
    }

    /**
     * 从 SparseArrays 删除所有映射。
     */
    public void clear() {
        // Capacity is kept, and only the references are dropped.
        int i = e;
        Object aobj[] = d;
        for (int j = 0; j < i; j++) {
            aobj[j] = null;
        }

        e = 0;
        b = false;
    }

    /**
     * 二分查找；找不到时返回插入位置的按位取反。
     */
    private static int a(long al[], int i, int j, long l) {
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
        if (i1 == i + j)
            i1 = ~(i + j);
        else if (al[i1] != l)
            i1 ^= 0xffffffff;
        return i1;
    }

    /**
     * 把所需字节数向上取为 2 的幂减 12。
     */
    public static int d(int i) {
        for (int j = 4; j < 32; j++) {
            // For example, d(80) gives 116, which is 128 minus 12.
            if (i <= (1 << j) - 12) {
                i = (1 << j) - 12;
                break;
            }
        }
        return i;
    }

    public static int e(int i) {
        return d(i * 8) / 8;
    }
}
