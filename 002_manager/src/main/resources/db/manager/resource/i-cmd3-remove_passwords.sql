update CDM_USERS set PASSWORD = null
