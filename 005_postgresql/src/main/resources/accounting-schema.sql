-- The accounting tables, created when missing; only the columns the statistics read.
CREATE TABLE IF NOT EXISTS aggregated_service_usage_record (
	service_class TEXT,
	service_name TEXT,
	host TEXT,
	operation_result TEXT,
	operation_count BIGINT NOT NULL DEFAULT 0,
	start_time TIMESTAMP WITH TIME ZONE,
	end_time TIMESTAMP WITH TIME ZONE
);

CREATE TABLE IF NOT EXISTS aggregated_job_usage_record (
	operation_count BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS aggregated_storage_usage_record (
	operation_type TEXT,
	operation_count BIGINT NOT NULL DEFAULT 0
);
