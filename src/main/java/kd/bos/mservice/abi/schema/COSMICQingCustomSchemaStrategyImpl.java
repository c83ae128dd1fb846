/*
 * Builds a Qing ModelBook from a form template fetched over RPC. loadCustomModelBook resolves the
 * template from the ext params and returns null when there is none or when it has no columns, rows
 * or measures. Otherwise it converts the template with TemplateTransformer and pairs the result
 * with metadata loaded for the same tag. Both FormAPICallException and MetaParseException are
 * rethrown as CustomSchemaException.
 */
package kd.bos.mservice.abi.schema;

import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.core.exception.MetaParseException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.longer.AnalyticalModel;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.domain.MetaDomain;
import com.kingdee.abi.schema.custom.ICustomSchemaStrategy;
import com.kingdee.abi.schema.exception.CustomSchemaException;

import java.util.Map;

import kd.bos.entity.qing.model.Template;
import kd.bos.mservice.abi.bill.TemplateTransformer;
import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;

/**
 * Transform BillTemplate to Qing meta
 */
public class COSMICQingCustomSchemaStrategyImpl implements ICustomSchemaStrategy {

	@Override
	public ModelBook loadCustomModelBook(Map<String, String> extParams) throws CustomSchemaException {
		// The tag serves twice: as the page id for the RPC and as the key for the metadata data
		// source.
		String tag = extParams.get("tag");
		Template template = getTemplate(extParams);
        if (! checkTemplate(template)) {
        	return null;
        }
        AnalyticalModel analyticalModel = new TemplateTransformer().transform(template);

        ModelBook modelBook = ModelBook.createFromOneModel(buildMeta(tag), analyticalModel);
		
		return modelBook;
	}
	
	private Template getTemplate(Map<String, String> extParams) throws CustomSchemaException {
		String formType = extParams.get("formType");
		// Only qingView is handled; bill reaches the throw below. A formType naming no constant
		// makes valueOf throw IllegalArgumentException, and a null one throws
		// NullPointerException.
		if (FormType.valueOf(formType) == FormType.qingView) {
			String ctrKey = extParams.get("ctrKey");
			// A null or empty control key yields no template, which loadCustomModelBook turns into
			// a null ModelBook.
			if (null == ctrKey || ctrKey.isEmpty()) {
				return null;
			}
			return getTemplateByRpc(extParams, ctrKey);
		}
		
		throw new CustomSchemaException("unkown form type:" + formType);
	}
	
	private Template getTemplateByRpc(Map<String, String> extParams, String ctrKey) throws CustomSchemaException {
		try {
			String pageId = extParams.get("tag");
			String bizTag = extParams.get("bizTag");
			// The bizTag is first resolved to an app id, and the template is then looked up by
			// app, page and control key.
			String appId = FormMserviceUtil.getAppId(bizTag);
			return FormMserviceUtil.getTemplate(appId, pageId, ctrKey);
		} catch (FormAPICallException e) {
			throw new CustomSchemaException(e);
		}
	}
	
    private Meta buildMeta(String tag) throws CustomSchemaException {
    	// No user context is passed, so the data source is selected by tag alone.
    	MetaDomain metaDomain = new MetaDomain(DataSourceCreatorFactory.getDataSourceCreator(null, tag));
        try {
			return metaDomain.getMeta();
		} catch (MetaParseException e) {
			throw new CustomSchemaException(e);
		}
    }
	
    /**
     * Passes only when at least one of column, row or measures is non-empty; for example, empty
     * rows and columns with one measure still pass.
     */
    private boolean checkTemplate(Template template) {
    	return null != template 
    				&& ( !( 
    							template.getColumn().isEmpty()
    						&&	template.getRow().isEmpty()
    						&&	template.getMeasures().isEmpty()
    				)
    			);
    }

	@Override
	public String getId() {
		// Returns the interface's class name, not this class's, as the strategy id.
		return ICustomSchemaStrategy.class.getName();
	}

	
}
