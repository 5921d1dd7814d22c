/*
 * JAX-RS exception that builds a 501 response with the message as its plain-text entity.
 */
package org.cytato.accounting.exception.rest;

import com.sun.jersey.api.client.ClientResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class NotImplementedException extends WebApplicationException {
	private static final long serialVersionUID = -3593932095576367425L;
	
	public NotImplementedException() {
		// Delegates with a null message, so the content type is still text/plain while null is
		// passed as the entity.
		this(null);
    }
	
	public NotImplementedException(String message) {
	    super(Response.status(ClientResponse.Status.NOT_IMPLEMENTED).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
