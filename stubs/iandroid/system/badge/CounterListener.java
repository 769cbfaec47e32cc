// Stands in for iandroid.system.badge.CounterListener of the maker's helper library (served nowhere).
package iandroid.system.badge;

public interface CounterListener {
	void onCountChanged(ObservableCounter counter, int count);
}
