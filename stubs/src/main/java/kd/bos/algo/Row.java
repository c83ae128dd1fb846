// Stand-in for the platform's row of a data set: values by field name.
package kd.bos.algo;

public interface Row {
	Object get(String field);
}
