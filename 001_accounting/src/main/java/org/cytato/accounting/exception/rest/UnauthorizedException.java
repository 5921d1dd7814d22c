/*
 * JAX-RS exception that builds a 401 response, the same status as NotAuthorizedException in this
 * package. The no-argument constructor delegates with a null message.
 */
package org.cytato.accounting.exception.rest;

import com.sun.jersey.api.client.ClientResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class UnauthorizedException extends WebApplicationException {

	private static final long serialVersionUID = -6100736200042670582L;
	
	public UnauthorizedException() {
		this(null);
    }
	
	public UnauthorizedException(String message) {
	    super(Response.status(ClientResponse.Status.UNAUTHORIZED).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
	
}
