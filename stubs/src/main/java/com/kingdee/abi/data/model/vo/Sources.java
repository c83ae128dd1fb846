// Stand-in for the engine's list of sources of a request, found by name.
package com.kingdee.abi.data.model.vo;

import java.util.List;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public class Sources {
	private final List<AbstractSource> sources;

	public Sources(List<AbstractSource> sources) {
		this.sources = sources;
	}

	public AbstractSource getSource(String name) {
		for (AbstractSource source : sources) {
			if (source.getName().equals(name)) {
				return source;
			}
		}
		return null;
	}
}
