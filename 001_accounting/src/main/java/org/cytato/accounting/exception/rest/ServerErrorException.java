/*
 * JAX-RS exception that builds a 500 response. Both constructors go through the message form,
 * which declares text/plain.
 */
package org.cytato.accounting.exception.rest;

import com.sun.jersey.api.client.ClientResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ServerErrorException extends WebApplicationException {

	private static final long serialVersionUID = -3105524779372927645L;
	
	public ServerErrorException() {
		// Passes null as the message, so the entity is null while the type stays text/plain.
		this(null);
    }
	
	public ServerErrorException(String message) {
	    super(Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
