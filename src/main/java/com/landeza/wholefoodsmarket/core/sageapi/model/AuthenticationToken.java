/*
 * Serializable holder of a token, its refresh token, its lifetime and its type, each kept as a raw
 * string.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import java.io.Serializable;

public class AuthenticationToken implements Serializable {

    public String token;
    public String refresh_token;
    public String expires_in;
    public String token_type;

}
