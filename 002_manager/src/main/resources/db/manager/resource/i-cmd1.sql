create user :schema identified by :schema default tablespace :defaultTablespace temporary tablespace :temporaryTablespace quota unlimited on :defaultTablespace
grant create session, create table, create view, create sequence, create procedure, create trigger, create type, create synonym to :schema
