-- STAND-IN: the WebADE Oracle database, replaced by PostgreSQL.
-- The pool's ping query is Oracle's SELECT SYSDATE FROM DUAL; this view answers it.
create or replace view dual as select 'X'::varchar(1) as dummy, localtimestamp as sysdate;
