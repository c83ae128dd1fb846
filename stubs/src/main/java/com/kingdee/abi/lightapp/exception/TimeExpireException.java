// Stand-in for the private light-app server's exception for an expired user id or token.
package com.kingdee.abi.lightapp.exception;

public class TimeExpireException extends Exception {
}
