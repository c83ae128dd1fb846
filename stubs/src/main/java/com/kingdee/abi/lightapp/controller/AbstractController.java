// Stand-in for the private light-app server's controller base: the key under which a request's JSON body joins its
// parameters.
package com.kingdee.abi.lightapp.controller;

public abstract class AbstractController {
	public static final String LAPP_BODY_JSON_KEY = "lappBodyJson";
}
