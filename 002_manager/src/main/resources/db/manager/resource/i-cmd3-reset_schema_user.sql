update CDM_USERS set LOGIN = ':schema' where LOGIN = ':srcSchema'
