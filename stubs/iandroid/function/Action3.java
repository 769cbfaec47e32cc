// Stands in for iandroid.function.Action3 of the maker's helper library (served nowhere).
package iandroid.function;

public interface Action3 {
	void call(Object a, Object b, Object c);
}
