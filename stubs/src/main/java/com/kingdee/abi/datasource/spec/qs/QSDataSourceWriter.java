// Stand-in for the engine's QS (extracted data) file writer. The stand-in's QS file is text: the first line a JSON
// array of the fields ({"name","type","displayName"}), then one JSON array per row. Rows are kept until finishWriteData writes the
// file; close tells the before-close listeners.
package com.kingdee.abi.datasource.spec.qs;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.datasource.spec.IQsDataSourceClosable;
import com.kingdee.abi.filesystem.manager.api.IFile;

public class QSDataSourceWriter implements IDataSourceWriter, IQsDataSourceClosable {
	private final IFile file;

	private final List<Object[]> rows = new ArrayList<>();

	private final List<IBeforeCloseListener> listeners = new ArrayList<>();

	private MetaInfo metaInfo;

	public QSDataSourceWriter(IFile file) {
		this.file = file;
	}

	@Override
	public void start(MetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

	@Override
	public void writeData(Object[] row) throws DataSourcePersistenceException, InterruptedException {
		rows.add(row);
	}

	@Override
	public void finishWriteData() throws DataSourcePersistenceException {
		JSONArray fields = new JSONArray();
		for (int i = 0; i < metaInfo.getSize(); i++) {
			fields.add(new JSONObject(true).fluentPut("name", metaInfo.getFieldNames().get(i)).fluentPut("type", metaInfo.getFieldDataType(i))
					.fluentPut("displayName", metaInfo.getFieldDisplayName(i)));
		}
		try {
			file.write(out -> {
				Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
				writer.write(fields.toJSONString());
				for (Object[] row : rows) {
					writer.write('\n');
					writer.write(JSON.toJSONString(row));
				}
				writer.flush();
			}, true);
		} catch (IOException e) {
			throw new DataSourcePersistenceException("fail to write " + file.getName(), e);
		}
	}

	@Override
	public void close(Exception e) {
		for (IBeforeCloseListener listener : listeners) {
			listener.beforeClose();
		}
	}

	@Override
	public void addBeforeCloseListener(IBeforeCloseListener listener) {
		listeners.add(listener);
	}
}
