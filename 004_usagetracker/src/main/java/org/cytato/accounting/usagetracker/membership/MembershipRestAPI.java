package org.cytato.accounting.usagetracker.membership;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.Group;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

/**
 * Client of the membership service: GET {url}/{consumerId} answers the consumer's groups.
 */
public class MembershipRestAPI {

	private static Logger logger = Logger.getLogger(MembershipRestAPI.class);

	/**
	 * One client per instance, so a filter added to it applies to every later request from this
	 * instance.
	 */
	private final Client client = Client.create();
	private final String url;

	public MembershipRestAPI(String url) {
		this.url = url;
	}

	/**
	 * This applies to every later getGroups call on this instance.
	 */
	public void setUserToken(String user, String password) {
		client.addFilter(new HTTPBasicAuthFilter(user, password));
	}

	/**
	 * Null when the service does not know the consumer or can't answer.
	 */
	public Group getGroups(String consumerId) {
		ClientResponse response = client.resource(url).path(consumerId).accept(MediaType.APPLICATION_XML)
				.get(ClientResponse.class);
		// Every status other than 200 gives null, 404 included. The response is closed because its
		// body is never read.
		if (response.getStatus() != 200) {
			logger.warn("membership service answered " + response.getStatus() + " for " + consumerId);
			response.close();
			return null;
		}
		// The XML body is mapped onto Group.
		return response.getEntity(Group.class);
	}
}
