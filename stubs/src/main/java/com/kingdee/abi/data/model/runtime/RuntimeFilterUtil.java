// Stand-in for the engine's runtime filter helper; a Prediction tells whether an entity's filter can never match.
package com.kingdee.abi.data.model.runtime;

public class RuntimeFilterUtil {
	public static class Prediction {
		private boolean alwaysFalse;

		public boolean isAlwaysFalse() {
			return alwaysFalse;
		}

		void setAlwaysFalse(boolean alwaysFalse) {
			this.alwaysFalse = alwaysFalse;
		}
	}
}
