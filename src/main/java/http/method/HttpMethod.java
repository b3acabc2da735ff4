/*
 * Names the seven HTTP request methods as plain enum constants.
 */
package http.method;

public enum HttpMethod {
    GET,
    POST,
    HEAD,
    OPTIONS,
    PUT,
    DELETE,
    TRACE;
    
}
