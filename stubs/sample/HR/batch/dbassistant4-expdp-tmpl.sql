-- Sample database folder of the Oracle stand-in (stubs/): Data Pump export of the schema.
@HEADER@
declare
  h1 number;
  job_state varchar2(30);
begin
  h1 := dbms_datapump.open(operation => 'EXPORT', job_mode => 'SCHEMA', job_name => null);
  dbms_datapump.add_file(handle => h1, filename => '@SCHEMA@.dmp', directory => 'DATA_PUMP_DIR', reusefile => 1);
  dbms_datapump.add_file(handle => h1, filename => '@SCHEMA@.log', directory => 'DATA_PUMP_DIR', filetype => dbms_datapump.ku$_file_type_log_file, reusefile => 1);
  dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN (''@SCHEMA@'')');
  dbms_datapump.start_job(h1);
  dbms_datapump.wait_for_job(h1, job_state);
  dbms_output.put_line('Export of schema @SCHEMA@: ' || job_state);
end;
/
