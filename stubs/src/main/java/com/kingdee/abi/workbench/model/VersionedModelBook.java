// Stand-in for the engine's schema of a workbench reference with the version of its last change.
package com.kingdee.abi.workbench.model;

import com.kingdee.abi.core.model.analysis.ModelBook;

public class VersionedModelBook {
	private final ModelBook modelBook;

	private final int generateVersion;

	public VersionedModelBook(ModelBook modelBook, int generateVersion) {
		this.modelBook = modelBook;
		this.generateVersion = generateVersion;
	}

	public ModelBook getModelBook() {
		return modelBook;
	}

	public int getGenerateVersion() {
		return generateVersion;
	}
}
