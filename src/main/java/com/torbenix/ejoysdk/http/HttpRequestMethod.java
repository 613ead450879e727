/*
 * The only request verbs offered here: GET, POST and PUT.
 */
package com.torbenix.ejoysdk.http;

public enum HttpRequestMethod {
    GET, POST, PUT
}
