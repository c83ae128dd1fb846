// Stand-in for the engine's import of a subject publication.
package com.kingdee.abi.manage.imexport.model.runtime;

public class SubjectPublishImportModel extends AbstractPublishImportModel {
}
