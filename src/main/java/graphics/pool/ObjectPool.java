/*
 * Keeps released objects on a growable stack and hands them back out, newest first, creating new
 * ones when the stack is empty. Subclasses decide how objects are made, whether a released object
 * may be stored, and how a reused one is reset. Each pool registers itself in a list shared by all
 * pools, so clearAll can empty every pool at once. Per-pool work locks the pool itself, while the
 * shared list is guarded by the class lock.
 */
package graphics.pool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 对象池（所有方法都是同步的）。
 * <p/>
 * <p>
 * 可自定义实现：
 * <ul>
 * <li>{createItem()}方法：创建一个新对象。</li>
 * <li>{acceptItem(Object)}方法：返回是否还接受指定的旧对象返回到池中。</li>
 * <li>{resetItem(Object)}方法：重置从池中取出的旧对象。</li>
 * </ul>
 * </p>
 */
public abstract class ObjectPool
{

	//////////////////////////////////////////////////////////////////////////
	// 单例

	/**
	 * 所有的对象池。
	 */
	private static ArrayList allPools;

	/** 常用的对象池。 */

	public static final PaintPool paintPool = new PaintPool();
	/**
	 * Each of these constructions adds its pool to allPools through the constructor. That list is
	 * created on first use and has no initializer, so the order of the static fields cannot wipe
	 * out these registrations.
	 */
	public static final RectPool rectPool = new RectPool();
	public static final RectFPool rectFPool = new RectFPool();
	public static final PointPool pointPool = new PointPool();
	public static final ObjectPool matrixPool = new MatrixPool();
	public static final ObjectPool optionsPool = new BitmapOptionsPool();
	public static final CanvasPool canvasPool = new CanvasPool();

	//////////////////////////////////////////////////////////////////////////
	// 普通方法

	private Object[] poolItems;

	/**
	 * Number of stored objects. They fill poolItems from index 0, and the top of the stack is at
	 * poolSize - 1.
	 */
	private int poolSize = 0;

	public ObjectPool()
	{
		// The class lock guards the shared list, because pools may be built on different threads.
		synchronized (ObjectPool.class)
		{
			if (allPools == null)
			{
				allPools = new ArrayList();
			}
			allPools.add(this);
		}
	}

	/**
	 * 清空所有对象池。
	 */
	public static void clearAll()
	{
		synchronized (ObjectPool.class)
		{
			if (allPools != null)
			{
				for (Iterator it = allPools.iterator(); it.hasNext(); )
				{
					ObjectPool pool = (ObjectPool) it.next();
					// Each pool drops its own array under its own lock.
					pool.clear();
				}
			}
		}
	}

	/** 重置从池中取出的旧对象。 */
	protected void resetItem(Object o)
	{
		//do nothing.
	}

	/** 返回是否还接受指定的旧对象返回到池中。 */
	protected boolean acceptItem(Object o)
	{
		return true;
	}

	/** 创建一个新对象。 */
	protected abstract Object createItem();

	/** 获得一个对象，此对象已被重置。*/
	public Object acquire()
	{
		return takeItem(true);
	}

	/** 获得一个对象，此对象未被重置（须外部操作）。*/
	public Object acquireRaw()
	{
		return takeItem(false);
	}

	/** 获得一个对象，可选是否重置对象。*/
	Object takeItem(boolean shouldReset)
	{
		synchronized (this)
		{
			Object res;
			if (poolItems == null || poolSize == 0)
			{
				// A new object is returned as createItem made it, without a call to resetItem.
				res = createItem();
			}
			else
			{
				// Taking from the top gives last-in, first-out reuse. The slot is not nulled, so
				// the pool keeps a reference until that slot is overwritten or the pool is
				// cleared.
				res = poolItems[--poolSize];
				if (shouldReset) resetItem(res);
			}
			return res;
		}
	}

	/** 返回一个对象。*/
	public void release(Object item)
	{
		// Null is ignored, and acceptItem runs outside the lock. Nothing checks for duplicates, so
		// releasing the same object twice stores it twice.
		if (item != null && acceptItem(item))
		{
			synchronized (this)
			{
				if (poolItems == null)
				{
					// Capacity starts at 4 and doubles when full, so the fifth release grows the
					// array to 8 and the ninth to 16.
					poolItems = new Object[4];
				}
				if (poolSize >= poolItems.length)
				{
					int oldSize = poolItems.length;
					Object[] oldData = poolItems;
					poolItems = new Object[oldSize*2];  // 每次扩大2倍
					System.arraycopy(oldData, 0, poolItems, 0, oldSize);
				}
				poolItems[poolSize++] = item;
			}
		}
	}

	/** 清空池。 */
	public void clear()
	{
		synchronized (this)
		{
			// Dropping the array frees all stored objects, and the next release starts again at
			// capacity 4.
			poolItems = null;
			poolSize = 0;
		}
	}

}
