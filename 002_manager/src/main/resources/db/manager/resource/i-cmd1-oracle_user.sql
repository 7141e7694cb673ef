create user :oracleUser identified by :oracleUser default tablespace :defaultTablespace temporary tablespace :temporaryTablespace
grant create session to :oracleUser
