/*
 * JAX-RS exception that carries a prebuilt 400 response, so throwing it from a resource method
 * sends that status to the client.
 */
package org.cytato.accounting.exception.rest;

import com.sun.jersey.api.client.ClientResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class BadRequestException extends WebApplicationException {
	private static final long serialVersionUID = 2227380766095231436L;
	
	/**
	 * The response has neither a body nor a content type.
	 */
	public BadRequestException() {
        super(Response.status(ClientResponse.Status.BAD_REQUEST).build());
    }
	
	/**
	 * The message becomes the response entity, served as text/plain.
	 */
	public BadRequestException(String message) {
	    super(Response.status(ClientResponse.Status.BAD_REQUEST).entity(message).type(MediaType.TEXT_PLAIN).build());
    }

}
