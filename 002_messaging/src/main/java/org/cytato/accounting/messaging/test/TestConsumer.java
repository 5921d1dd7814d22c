/*
 * Manual check that gets a ResourceAccounting instance from the factory and prints the result of
 * one receiveAccountingMessage call, or prints the stack trace and exits if the factory throws.
 */
package org.cytato.accounting.messaging.test;

import org.cytato.accounting.messaging.ResourceAccounting;
import org.cytato.accounting.messaging.ResourceAccountingFactory;

public class TestConsumer {
	
	public static void main(String[] args) {
		
		ResourceAccounting resourceAccounting = null;
		
		try {
			resourceAccounting = ResourceAccountingFactory.getResourceAccountingInstance();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return;
		} 
		
		System.out.println(resourceAccounting.receiveAccountingMessage());
	}
}
