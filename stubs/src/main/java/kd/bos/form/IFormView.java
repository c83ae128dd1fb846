// Stand-in for the platform's form view: a page with its cache, its show parameter and the actions it sends the client.
package kd.bos.form;

import java.util.List;

public interface IFormView {
	IPageCache getPageCache();

	FormShowParameter getFormShowParameter();

	void showForm(FormShowParameter parameter);

	List<Object> getActionResult();
}
