// Stand-in for the platform's analysis metadata of an entity: its columns.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

public class QingMeta {
	private final List<Field> columns = new ArrayList<>();

	public List<Field> getColumns() {
		return columns;
	}
}
