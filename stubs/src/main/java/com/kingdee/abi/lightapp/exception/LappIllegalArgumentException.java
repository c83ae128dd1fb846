// Stand-in for the private light-app server's exception for an argument of a light-app request it cannot use.
package com.kingdee.abi.lightapp.exception;

public class LappIllegalArgumentException extends Exception {
}
