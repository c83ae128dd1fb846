// Stand-in for the engine's post-execution domain: an exhibition cache writer walks a table view through its
// subclass's steps (metadata, then each row's head and cell values, then the end); a reader reads it back.
package com.kingdee.abi.domain;

import com.kingdee.abi.core.exception.ExhibitionCacheException;
import com.kingdee.abi.core.model.exhibition.longer.TableView;

public class PostExecuteDomain {
	public abstract static class AbstractExhibitionCacheWriter {
		protected abstract void cacheMeta(int leftHeadColumns, int cellColumns) throws ExhibitionCacheException;

		protected abstract void cacheOneRowStart() throws ExhibitionCacheException;

		protected abstract void cacheValue(String fieldName, Object value) throws ExhibitionCacheException;

		protected abstract void cacheOneRowEnd() throws ExhibitionCacheException;

		protected abstract void cacheAllEnd(Exception e) throws ExhibitionCacheException;

		protected void cache(TableView tableView) throws ExhibitionCacheException {
			int heads = tableView.getHeadRows().isEmpty() ? 0 : tableView.getHeadRows().get(0).length;
			int cells = tableView.getCellRows().isEmpty() ? 0 : tableView.getCellRows().get(0).length;
			cacheMeta(heads, cells);
			for (int row = 0; row < tableView.getHeadRows().size(); row++) {
				cacheOneRowStart();
				for (int i = 0; i < heads; i++) {
					cacheValue("H" + i, tableView.getHeadRows().get(row)[i]);
				}
				for (int i = 0; i < cells; i++) {
					cacheValue("C" + i, tableView.getCellRows().get(row)[i]);
				}
				cacheOneRowEnd();
			}
			cacheAllEnd(null);
		}
	}

	public abstract static class AbstractExhibitionCacheReader {
	}
}
