package org.cytato.accounting.security.authz;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Named set of actions, used as the unit a permission grants. Both public paths to construction
 * chain to the private constructor so the action set always exists. The name is stored trimmed.
 * isAllowed is plain set membership, so adding an action twice changes nothing.
 */
public class Role {

	/**
	 * @uml.property  name="name"
	 */
	private String name;
	/**
	 * @uml.property  name="actions"
	 */
	private Set<Action> actions;
	
	
	@SuppressWarnings("unused")
	private Role(){
		actions = new HashSet<Action>();
	}
	
	public Role(String name) {
		this();
		setName(name);
	}
	
	/**
	 * Sets the name.
	 *
	 * @param name  the name to set
	 * @uml.property  name="name"
	 */
	public void setName(String name){
		// A null name is ignored, leaving any previous name, which stays null when construction is
		// given null.
		if(name != null)
			this.name = name.trim();
	}
	
	/**
	 * @uml.property  name="name"
	 */
	public String getName(){
		return this.name;
	}
	
	
	public boolean isAllowed(Action action){
		return actions.contains(action);
	}
	
	
	public void addAction(Action act){
		actions.add(act);
	}
	
	public void addActions(Action ...acts){
		for(Action a : acts)
			actions.add(a);
	}
	
	public void addActions(Collection<Action> actions){
		this.actions.addAll(actions);
	}

}
