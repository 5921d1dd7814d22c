package org.cytato.accounting.messaging.test;

import org.cytato.accounting.messaging.ResourceAccounting;
import org.cytato.accounting.messaging.ResourceAccountingFactory;

public class TestConsumer {
	
	public static void main(String[] args) {
		
		ResourceAccounting raFactory = null;
		
		try {
			raFactory = ResourceAccountingFactory.getResourceAccountingInstance();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return;
		} 
		
		System.out.println(raFactory.receiveAccountingMessage());
	}
}
