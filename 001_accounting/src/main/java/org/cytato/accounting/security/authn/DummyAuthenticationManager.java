package org.cytato.accounting.security.authn;

/**
 * Accepts every user and password, leaving authentication to the container; only the realm is
 * kept.
 */
public class DummyAuthenticationManager implements AuthenticationManager {

	/**
	 * @uml.property  name="realm"
	 */
	private String realm;
	
	@Override
	public boolean authenticate(String username, String password) {
		// Both arguments are ignored, so nulls are accepted too.
		return true;
	}

	/**
	 * @uml.property  name="realm"
	 */
	@Override
	public String getRealm() {
		return realm;
	}

	/**
	 * Sets the realm.
	 *
	 * @param realm  the realm to set
	 * @uml.property  name="realm"
	 */
	public void setRealm(String realm) {
		this.realm = realm;
	}

}
