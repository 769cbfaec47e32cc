// Stands in for iandroid.system.badge.ObservableCounter of the maker's helper library (served nowhere).
package iandroid.system.badge;

import java.util.ArrayList;

public class ObservableCounter {
	private final ArrayList listeners = new ArrayList();
	private int count;

	public synchronized void addListener(CounterListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** Every listener hears of a new value; setting the same value again tells no one. */
	public void setCount(int value) {
		Object[] targets;
		synchronized (this) {
			if (count == value)
				return;
			count = value;
			targets = listeners.toArray();
		}
		for (int i = 0; i < targets.length; i++)
			((CounterListener) targets[i]).onCountChanged(this, value);
	}
}
