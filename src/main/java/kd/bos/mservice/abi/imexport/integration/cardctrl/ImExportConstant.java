/*
 * Holds the element and attribute name strings for the card-control part of the package XML as
 * shared public constants, so every use refers to one spelling. Changing a value changes that XML
 * name wherever the constant is used.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl;

public class ImExportConstant {
    public static final String IMEXPORT_ELEMENT_ROOT_NAME = "CardCtrls";
    public static final String IMEXPORT_ELEMENT_CTRLS_NAME = "CardCtrl";
    public static final String IMEXPORT_ELEMENT_NAME = "CardCtrlRef";
    public static final String IMEXPORT_ELEMENT_SCHEMA = "Schema";
    public static final String ATTR_ID = "id";
    public static final String ATTR_FORMID = "formId";
    public static final String ATTR_CTRLID = "ctrlId";
    public static final String ATTR_REFTOID = "refToId";
    public static final String ATTR_REFTYPE = "refType";


}
