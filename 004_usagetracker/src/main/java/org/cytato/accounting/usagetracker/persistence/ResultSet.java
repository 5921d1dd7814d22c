/*
 * Routes each added record, by its value for the field named dimensionKey, into a
 * DimensionValueMap created on first use. It then answers how the summed value of one dimension
 * value behaves over time. A sum at an instant adds, for each field combination, the latest value
 * at or before that instant, and the range statistics build on that sum. main fills a set with
 * random records and prints these statistics.
 */
package org.cytato.accounting.usagetracker.persistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultSet {

	/**
	 * 86,400,000 milliseconds; it turns interval lengths into fractions of a day.
	 */
	public static final Double MILLS_IN_DAY=3600D*1000*24;

	private String dimensionKey;

	private Map<String,DimensionValueMap> dimensionValue2records;


	public ResultSet(String dimensionKey){
		this.dimensionKey=dimensionKey;
		this.dimensionValue2records=new HashMap<>();
	}

	/**
	 * Creates an empty map for an unknown value, so even a query adds that value to
	 * getDimensionValues.
	 */
	private DimensionValueMap getValueMap(String dimensionValue){
		if (!dimensionValue2records.containsKey(dimensionValue))dimensionValue2records.put(dimensionValue, new DimensionValueMap(dimensionValue));
		return dimensionValue2records.get(dimensionValue);
	}

	public void add(Record r) throws Exception{
		String dimensionValue=Helper.getDimensionValue(r, dimensionKey);
		getValueMap(dimensionValue).add(r);
	}

	public Double getSumAt(String dimensionValue,Long timestamp){
		return getValueMap(dimensionValue).getSumAt(timestamp);
	}

	public AggregatedResult getAggregatedResult(String dimensionValue,Long timestamp){
		return new AggregatedResult(timestamp,dimensionValue,getValueMap(dimensionValue).getSumAt(timestamp));
	}

	//Daily based computation
	public Double getAverageInRange(String dimensionValue,Long from, Long to){
		// Weights the sum at each interval end by the interval's length in days, then divides by
		// the range length in days. For example, two interval ends one day apart with sums 4 and
		// 6, over a two-day range, give (4+6)/2=5.
		Double out=0D;
		List<Long> intervals=UsageTrackerDB.getIntervals(from, to, "day");
		// getIntervals must return at least one element, or get(0) throws.
		Long previous=intervals.get(0);
		for (int i=1;i<intervals.size();i++){
			Long dayEnd=intervals.get(i);
			Double value=getValueMap(dimensionValue).getSumAt(dayEnd);
			value=value*(dayEnd-previous)/MILLS_IN_DAY;
			out=out+value;
			previous=dayEnd;
		}		
		// When from equals to, the divisor is 0.0 and the result is NaN or Infinity.
		return out/((to-from)/MILLS_IN_DAY);
	}

	//The var computation includes also the intervals which are not registered but where a used data value has been already set
	//it overestimates the variance
	public Double getVarInRange(String dimensionValue,Long from, Long to){
		Double out=0D;
		Double avg=getAverageInRange(dimensionValue,from,to);
		// Steps one timestamp unit at a time, so a one-day range of millisecond timestamps makes
		// 86,400,000 getSumAt calls. The total is then divided by the step count, to-from.
		for (Long current=from+1;current<=to;current++){
			Double value=getValueMap(dimensionValue).getSumAt(current);
			out=out+Math.pow(value-avg, 2);
		}
		return out/(to-from);
	}
	public Double getMinInRange(String dimensionValue,Long from, Long to){
		// Starts at Double.MAX_VALUE, which is returned unchanged when to is not greater than
		// from.
		Double out=Double.MAX_VALUE;
		for (Long current=from+1;current<=to;current++){
			Double value=getValueMap(dimensionValue).getSumAt(current);
			out=Math.min(out, value);
		}
		return out;
	}
	public Double getMaxInRange(String dimensionValue,Long from, Long to){
		// Starts at 0, so an empty range, or a range of only zero sums, yields 0.
		Double out=0D;
		for (Long current=from+1;current<=to;current++){
			Double value=getValueMap(dimensionValue).getSumAt(current);
			out=Math.max(out, value);
		}
		return out;
	}

	/**
	 * Returns the map's live key view, which grows whenever add or any query meets a new value.
	 */
	public Set<String> getDimensionValues(){
		return dimensionValue2records.keySet();
	}

	public static void main(String[] args) throws Exception{
		String[] people={"user01","user02","user03","user04","user05","user06","user07","user08","user09","user10","user11","user12","user13","user14","user15","user16","user17","user18","user19","user20","user21","user22","user23","user24","user25","user26","user27","user28","user29","user30","user31","user32","user33","user34","user35"};
		String[] scopes={"cytato","devsec","testing","fishery","eo"};
		String[] types={"blob","object","database","tree","bigtable"};
		// Timestamps here are plain units from 0 to 99, so each range loop below runs at most ten
		// steps.
		Long mindate=0L;
		Long maxdate=100L;
		Long maxValue=10000L;

		// Groups by resourceOwner over 10,000 records with random fields and values below
		// maxValue.
		ResultSet rm=new ResultSet("resourceOwner");
		for (int i=0;i<10000;i++){
			String consumerId=people[(int)(Math.random()*people.length)];
			String resourceOwner=people[(int)(Math.random()*people.length)];
			String type=types[(int)(Math.random()*types.length)];
			String scope=scopes[(int)(Math.random()*scopes.length)];
			Long timestamp=mindate+(long)(Math.random()*(maxdate-mindate));
			Double value=(Math.random()*maxValue);
			System.out.println(consumerId+" "+
					resourceOwner+" "+
					type+" "+
					scope+" "+
					timestamp+" "+
					value);
			rm.add(new Record(resourceOwner, consumerId, type, scope, timestamp, value));
		}
		for (String dimension:rm.getDimensionValues()){
			System.out.println("***** "+dimension+" *****");
			AggregatedResult prev=null;
			for (long i=mindate;i<maxdate;i++){
				AggregatedResult r=rm.getAggregatedResult(dimension, i);
				// Prints a step only when its sum differs from the previous step's sum.
				if (prev==null|| !prev.getValue().equals(r.getValue())){
					System.out.println(i+". "+r.getValue());
				}
				long mod=10;
				if (i%mod==0){
					// For i=0 this gives -1 rather than -10, so the first window is -1 to 0.
					long previousTimestamp=Math.max(i-mod, -1);
					System.out.println("Min/Avg/Max/Var: ("+previousTimestamp+"-"+i+") "+rm.getMinInRange(dimension,previousTimestamp, i)+" / "+rm.getAverageInRange(dimension,previousTimestamp, i)+" / "+rm.getMaxInRange(dimension,previousTimestamp, i)+" / "+rm.getVarInRange(dimension,previousTimestamp, i));
				}
				prev=r;
			}
		}
	}
}
