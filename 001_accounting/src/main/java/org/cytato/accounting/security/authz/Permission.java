package org.cytato.accounting.security.authz;

/**
 * A role granted to a user over a target on the dotted group path, e.g. "infra.vo1".
 */
public class Permission {

	private String userId;
	private String target;
	private Role role;

	public Permission(String userId, String target, Role role) {
		this.userId = userId;
		this.target = target;
		this.role = role;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Checks the role alone, whatever the target.
	 */
	public boolean isAllowed(Action action) {
		return role.isAllowed(action);
	}

	/**
	 * The object must be the target itself or lie below it: "infra.vo1" covers "infra.vo1.alice"
	 * but not "infra.vo10".
	 */
	public boolean isAllowed(Action action, String object) {
		// A null object is refused even when the role allows the action.
		if (!isAllowed(action) || object == null)
			return false;
		return object.equals(target) || object.startsWith(target + ".");
	}

	@Override
	public String toString() {
		return "Permission [userId=" + userId + ", target=" + target + ", role=" + role.getName() + "]";
	}
}
