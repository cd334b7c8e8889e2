/*
 * Lets any request-to-response exchange be called alike; failures propagate as exceptions.
 */
package com.landeza.wholefoodsmarket.client;

/**
 * One call of a service: a request in, its response out.
 */
public interface ServiceCall<Request, Response> {

    Response call(Request request) throws Exception;
}
