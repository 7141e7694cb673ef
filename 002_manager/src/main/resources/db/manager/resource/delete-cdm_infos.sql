delete from CDM_INFOS where PARAM_NAME = 'ROLE'
