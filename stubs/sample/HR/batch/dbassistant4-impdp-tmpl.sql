-- Sample database folder of the Oracle stand-in (stubs/): Data Pump import of the schema.
@HEADER@
declare
  h1 number;
  job_state varchar2(30);
begin
  h1 := dbms_datapump.open(operation => 'IMPORT', job_mode => 'SCHEMA', job_name => null);
  dbms_datapump.add_file(handle => h1, filename => '@TGT_SCHEMA@.dmp', directory => 'DATA_PUMP_DIR');
  dbms_datapump.add_file(handle => h1, filename => '@TGT_SCHEMA@-import.log', directory => 'DATA_PUMP_DIR', filetype => dbms_datapump.ku$_file_type_log_file, reusefile => 1);
  dbms_datapump.metadata_remap(handle => h1, name => 'REMAP_SCHEMA', old_value => '@SRC_SCHEMA@', value => '@TGT_SCHEMA@');
  dbms_datapump.set_parameter(handle => h1, name => 'METRICS', value => 1);
  dbms_datapump.start_job(h1);
  dbms_datapump.wait_for_job(h1, job_state);
  dbms_output.put_line('Import of schema @SRC_SCHEMA@ into @TGT_SCHEMA@: ' || job_state);
end;
