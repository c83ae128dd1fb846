/*
 * Default handler that returns the input string unchanged; subclasses override handle.
 */
package kd.bos.mservice.abi.common.handler;

public class FilenameHandler {

    public String handle(String param){
        return param;
    }
}
