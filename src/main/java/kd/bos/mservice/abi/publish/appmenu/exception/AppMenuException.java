/*
 * Signals a failure while publishing app menus and passes a message, a cause and an integer error
 * code up to PublishException. The public constructor always uses the app-menu management code,
 * while the protected ones let subclasses choose their own code.
 */
package kd.bos.mservice.abi.publish.appmenu.exception;

import com.kingdee.abi.publish.exception.PublishException;

public class AppMenuException extends PublishException {

    private static final long serialVersionUID = 6638903132422600758L;

    public AppMenuException(final String message, final Throwable e) {
        super(message, e, ErrorCode.PUBLISH_APP_MENU_MANAGE);
    }

    protected AppMenuException(final int errorCode) {
        super(errorCode);
    }

    protected AppMenuException(final String messageKey, final int errorCode) {
        super(messageKey, errorCode);
    }

    protected AppMenuException(final String messageKey, final Throwable ex, final int errorCode) {
        super(messageKey, ex, errorCode);
    }

}
