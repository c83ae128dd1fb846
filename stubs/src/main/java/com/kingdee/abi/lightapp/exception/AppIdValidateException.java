// Stand-in for the private light-app server's exception for a third-party app id that fails its check.
package com.kingdee.abi.lightapp.exception;

public class AppIdValidateException extends Exception {
}
