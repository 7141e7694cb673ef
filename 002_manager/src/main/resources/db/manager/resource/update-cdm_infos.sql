update CDM_INFOS set PARAM_VALUE = ':role' where PARAM_NAME = 'ROLE'
