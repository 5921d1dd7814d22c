/*
 * JAX-RS exception whose response carries status 404. The message constructor sends the text as a
 * plain-text entity.
 */
package org.cytato.accounting.exception.rest;

import com.sun.jersey.api.client.ClientResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class NotFoundException extends WebApplicationException {
	/**
     * Serial version uid.
     */
    private static final long serialVersionUID = -5422459346645796367L;
	
    public NotFoundException() {
    	// Sets an XML content type with no entity attached, unlike the plain-text message
    	// constructor.
    	super(Response.status(ClientResponse.Status.NOT_FOUND).type(MediaType.APPLICATION_XML).build());
    }
	
    public NotFoundException(String message) {
	    super(Response.status(ClientResponse.Status.NOT_FOUND).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
