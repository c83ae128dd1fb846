/*
 * String keys under which the auto-test actions put values into request parameters and response
 * results.
 */
package kd.bos.mservice.abi.aiassistant.autotest.model;

public class ParamConstant {
    // key-value中使用的key
    public static final String AUTO_TEST_PAGE_ID = "autoTestPageId";
    public static final String OUTPUT_JSON = "outputJson";
}
