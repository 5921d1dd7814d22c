package org.cytato.accounting.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The groups a consumer belongs to, from the innermost to the root.
 */
@XmlRootElement
public class Group {

	private List<String> path = new ArrayList<String>();

	public List<String> getPath() {
		return path;
	}

	/**
	 * Stores the list given, not a copy, so later changes to it show here.
	 */
	public void setPath(List<String> path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return "Group [path=" + path + "]";
	}

}
