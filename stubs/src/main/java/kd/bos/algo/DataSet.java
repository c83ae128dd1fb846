// Stand-in for the platform's data set: the rows of a query, read once, then closed.
package kd.bos.algo;

public interface DataSet {
	boolean hasNext();

	Row next();

	void close();
}
