grant :role to :oracleUser
