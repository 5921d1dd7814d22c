package org.cytato.accounting.datamodel.reports.execution;

/**
 * Each constant prints as its lower-case string through toString.
 */
public enum ExecutionReportType {
	/**
	 * Sum of the time consumed by all the computational workers in the infrastructure.
	 */
	EXECUTION_WORKER_TIME("execution_worker_time"),
	
	/** The total amount of hours consumed by the jobs */
	EXECUTION_ELAPSED_TIME("execution_elapsed_time"),
	
	/** Execution time eliminating waiting times (from time of scheduling to time of execution) */	
	EXECUTION_NET_ELAPSED_TIME("execution_net_elapsed_time"),
	
	/** Number of jobs with a certain status */
	EXECUTION_JOB_COUNT("execution_job_count"),
	
	/** Number of processors used */
	EXECUTION_PROCESSOR_COUNT("execution_processor_count"),
	
	/** Incoming traffic volume */
	EXECUTION_NETWORK_TRAFFIC_IN("execution_network_traffic_in"),
	
	/** Outgoing traffic volume */
	EXECUTION_NETWORK_TRAFFIC_OUT("execution_network_traffic_out");
	
	private String name;

	private ExecutionReportType(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the lower-case string, for example "execution_job_count".
	 */
	@Override
	public String toString() {
		return name;
	}
}
