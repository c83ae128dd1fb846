// Stand-in for the engine's CSV source reader: the meta file has one field a line ("name,TYPE"), the data file one row
// a line, values separated by commas (no quoting) and converted to their field's type.
package com.kingdee.abi.datasource.spec.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;

public class CsvDataSourceVisitor extends AbstractSingleDataSourceVisitor {
	private final IFileVisitor dataFile;

	private final IFileVisitor metaFile;

	public CsvDataSourceVisitor(IFileVisitor dataFile, IFileVisitor metaFile) {
		this.dataFile = dataFile;
		this.metaFile = metaFile;
	}

	@Override
	public MetaInfo getMetaInfo() throws DataSourcePersistenceException {
		MetaInfo metaInfo = new MetaInfo();
		for (String line : readLines(metaFile)) {
			String[] field = line.split(",");
			metaInfo.addField(field[0].trim(), field[0].trim(), DataType.valueOf(field[1].trim()));
		}
		return metaInfo;
	}

	@Override
	public long getRowCount() throws DataSourcePersistenceException {
		return readLines(dataFile).size();
	}

	@Override
	public IDataIterator iterator() throws DataSourcePersistenceException {
		MetaInfo metaInfo = getMetaInfo();
		List<Object[]> rows = new ArrayList<>();
		for (String line : readLines(dataFile)) {
			String[] texts = line.split(",", -1);
			Object[] row = new Object[metaInfo.getSize()];
			for (int i = 0; i < row.length && i < texts.length; i++) {
				row[i] = convert(texts[i].trim(), DataType.valueOf(metaInfo.getFieldDataType(i)));
			}
			rows.add(row);
		}
		return newIterator(metaInfo, rows);
	}

	private static Object convert(String text, DataType dataType) {
		if (text.isEmpty()) {
			return null;
		}
		switch (dataType) {
			case INT:
				return Long.valueOf(text);
			case NUMBER:
				return new BigDecimal(text);
			case BOOLEAN:
				return Boolean.valueOf(text);
			default:
				return text;
		}
	}

	private static List<String> readLines(IFileVisitor file) throws DataSourcePersistenceException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			throw new DataSourcePersistenceException("fail to read " + file.getName(), e);
		}
		return lines;
	}
}
