/*
 * Holds app-menu publish error codes as offsets from a shared prefix.
 */
package kd.bos.mservice.abi.publish.appmenu.exception;

class ErrorCode {
    private static final int PREFIX = 2313000;
    /**
     * 发布应用菜单
     */
    public static final int PUBLISH_APP_MENU_MANAGE = PREFIX + 999;
}
