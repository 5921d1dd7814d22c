/*
 * JAX-RS exception that builds a 401 response from Jersey's client status enum. The message
 * constructor adds the text as a plain-text body, and the other constructor sends no entity.
 */
package org.cytato.accounting.exception.rest;

import com.sun.jersey.api.client.ClientResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class NotAuthorizedException extends WebApplicationException {
	private static final long serialVersionUID = 1824992436220750197L;
	
	public NotAuthorizedException() {
        super(Response.status(ClientResponse.Status.UNAUTHORIZED).build());
    }
	
	public NotAuthorizedException(String message) {
	    super(Response.status(ClientResponse.Status.UNAUTHORIZED).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
