/*
 * Manual test that sends three randomly filled storage-status usage records through a
 * ResourceAccounting instance from the factory. generateStorageStatusRecord fills the creator, the
 * owner and the resource-specific properties from fixed sample lists. It draws start and end times
 * with randomDate, redrawing until the end is not before the start, and prints each record before
 * returning it.
 */
package org.cytato.accounting.messaging.test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.messaging.ResourceAccounting;
import org.cytato.accounting.messaging.ResourceAccountingFactory;

public class TestProducer {

	public static void main(String[] args) {
		
		ResourceAccounting resourceAccounting = null;
		
		try {
			resourceAccounting = ResourceAccountingFactory.getResourceAccountingInstance();
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} 
		
		// Each pass builds a fresh record, so the three records differ in their random fields.
		for(int i=0; i<3; i++) {
			
			//Generate Record
			RawUsageRecord raw = generateStorageStatusRecord();
			resourceAccounting.sendAccountingMessage(raw);
		}	
	}
	
	private static RawUsageRecord generateStorageStatusRecord() {
		
		List<String> resourceScopes = Arrays.asList("/infra.example", "/infra.example/vo1", "/infra.example/vo2", "/infra.example/vo1/vre1", "/infra.example/vo1/vre2");
		List<String> dataTypes = Arrays.asList("STORAGE", "DATABASE", "TREE", "GEO");
		List<String> consumerIds= Arrays.asList("user.alpha", "user.bravo", "user.charlie", "user.delta", "user.echo", "user.foxtrot", "user.golf");
		List<String> resourceOwners=Arrays.asList("user.alpha", "user.bravo", "user.charlie", "user.delta", "user.echo", "user.foxtrot", "user.golf");
		List<String> providerIds=Arrays.asList("provider1.example", "provider2.example", "provider3.example", "provider4.example");
		List<String> qualifiers=Arrays.asList("application/xml", "application/zip", "image/jpeg", "text/xml");
		
		RawUsageRecord t = new RawUsageRecord();
		t.setResourceType("storage-status");
		Collections.shuffle(consumerIds);
		
		// The consumer ID is the fixed value test.
		t.setConsumerId("test");
		
		Collections.shuffle(resourceOwners);
		// Creator and owner are drawn from the same list after separate shuffles, so they can be
		// the same user.
		t.setCreatorId(resourceOwners.get(0));
		Collections.shuffle(resourceOwners);
		t.setResourceOwner(resourceOwners.get(0));
		Collections.shuffle(resourceScopes);
		// Every record uses the fixed scope /testing.
		t.setResourceScope("/testing");
		Collections.shuffle(providerIds);
		t.setResourceSpecificProperty("providerId", providerIds.get(0));
		Collections.shuffle(qualifiers);
		t.setResourceSpecificProperty("qualifier", qualifiers.get(0));
		Collections.shuffle(dataTypes);
		t.setResourceSpecificProperty("dataType", dataTypes.get(0));
		
		int max = 10000;
		int min = 1;
		Random r = new Random();
		// nextInt(10000) yields 0 to 9999, and adding min gives a volume from 1 to 10000.
		t.setResourceSpecificProperty("dataVolume", String.valueOf(r.nextInt((max-min) + 1) + min));
		t.setResourceSpecificProperty("dataCount", String.valueOf(10080));
		
		Calendar startTime = randomDate();
		
		Calendar endTime = randomDate();
		
			// Both dates are redrawn together until the end is not before the start; equal times
			// are accepted.
			while (endTime.before(startTime)){
				
				startTime = randomDate();
				endTime = randomDate();
			}
			
			
			try {
				// The creation time is the same instant as the start time; if a setter rejects a
				// value, the exception is only printed and the record is still returned.
				t.setCreateTime(startTime.getTime());
				t.setStartTime(startTime.getTime());
				t.setEndTime(endTime.getTime());
			} catch (InvalidValueException e) {
				e.printStackTrace();
			}
		
		System.out.println("record = "+t);
		
		return t;
	}
	
	/**
	 * Starts from the current date and time, then sets the day of month to 1 to 365 and the year
	 * to the constant or one less. The calendar is lenient by default, so a day past the month's
	 * end rolls forward, e.g. day 40 in a 31-day month becomes day 9 of the next month, and a
	 * large day can carry the date into a later year.
	 */
	public static GregorianCalendar randomDate() {
	    GregorianCalendar calendar = new GregorianCalendar();
	    int currentYear = 2012;
	    int max = 365;
	    int min = 1;
	    int randomNum = random.nextInt((max - min) + 1) + min;
	    
	    calendar.set(Calendar.DAY_OF_MONTH,randomNum);
	    calendar.set(Calendar.YEAR,currentYear-random.nextInt(2));
	    
	    return calendar;
	}
	
	/**
	 * Shared by every randomDate call; being static, it is set up before main runs.
	 */
	private final static Random random = new Random();
}
