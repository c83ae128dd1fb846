/*
 * Holds the id of the page an automated test targets; it has only a getter.
 */
package kd.bos.mservice.abi.aiassistant.autotest.model;

/**
 * 自动化测试的输入，指明被测试的页面
 */
public class Input {
    private String pageId;

    public String getPageId() {
        return pageId;
    }
}
