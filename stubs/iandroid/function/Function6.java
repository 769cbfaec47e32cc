// Stands in for iandroid.function.Function6 of the maker's helper library (served nowhere).
package iandroid.function;

public interface Function6 {
	Object call(Object a, Object b, Object c, Object d, Object e, Object f);
}
