// Stand-in for OkGo 3's HttpHeaders: the module only creates one (StudentActivity) and never uses it.
package com.lzy.okgo.model;

/**
 * This stub has no members, unlike OkGo's HttpHeaders, which stores header names and values.
 */
public class HttpHeaders {
}
