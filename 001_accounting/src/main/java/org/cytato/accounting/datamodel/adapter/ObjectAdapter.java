/*
 * A JAXB adapter whose marshal and unmarshal both return their argument, so values pass through as
 * they are.
 */
package org.cytato.accounting.datamodel.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Hands values through unchanged.
 */
public class ObjectAdapter extends XmlAdapter<Object, Object> {

	@Override
	public Object unmarshal(Object v) {
		return v;
	}

	@Override
	public Object marshal(Object v) {
		return v;
	}

}
