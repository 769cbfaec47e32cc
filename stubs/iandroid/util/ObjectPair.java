// Stands in for iandroid.util.ObjectPair of the maker's helper library (served nowhere).
package iandroid.util;

public class ObjectPair {
	public Object first;
	public Object second;
}
