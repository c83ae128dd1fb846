// Stand-in for the platform's design metadata: the design XML of one form.
package kd.bos.metadata;

public abstract class DesignMeta {
	private String dataXml;

	public String getDataXml() {
		return dataXml;
	}

	public void setDataXml(String dataXml) {
		this.dataXml = dataXml;
	}
}
