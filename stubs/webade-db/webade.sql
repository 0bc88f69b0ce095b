-- STAND-IN: the WebADE Oracle database, replaced by PostgreSQL.
-- The pool's ping query is Oracle's SELECT SYSDATE FROM DUAL; this view answers it.
create or replace view dual as select 'X'::varchar(1) as dummy, localtimestamp as sysdate;

-- The tables of the WebADE database. They only store what the datastore
-- (ca.bc.gov.webade.WebADEDatabaseDatastore) reads through the functions of webade_4_view.sql and
-- writes through those of webade_4_update.sql; every rule lives in the Java datastore.

-- The environment code the database belongs to (LOCAL, DEVELOPMENT, TEST, PRODUCTION), one row.
create table environment (
  environment_code varchar(20) not null);

create table application (
  application_acronym varchar(30) primary key,
  enabled_ind boolean not null default true);

create table app_role (
  application_acronym varchar(30) not null references application,
  role_name varchar(100) not null,
  primary key (application_acronym, role_name));

create table role_action (
  application_acronym varchar(30) not null,
  role_name varchar(100) not null,
  action_name varchar(100) not null,
  privileged_ind boolean not null default false,
  primary key (application_acronym, role_name, action_name),
  foreign key (application_acronym, role_name) references app_role);

-- The proxy control table: a role's connection pool settings, keyed as ConnectionPoolParams reads them.
create table role_pool_property (
  application_acronym varchar(30) not null,
  role_name varchar(100) not null,
  property_name varchar(100) not null,
  property_value varchar(4000),
  primary key (application_acronym, role_name, property_name),
  foreign key (application_acronym, role_name) references app_role);

-- The users the database knows; the GUID is stored as GUID.toMicrosoftGUIDString() gives it.
create table euser (
  euser_id bigserial primary key,
  user_guid varchar(32) unique,
  account_name varchar(100),
  source_directory varchar(100),
  user_type_code varchar(3));

-- A null application or user makes the preference apply to every application or user.
create table preference (
  preference_id bigserial primary key,
  preference_type_code varchar(3) not null,
  preference_sub_type varchar(100) not null,
  preference_set_name varchar(100),
  preference_name varchar(100) not null,
  preference_value varchar(4000),
  application_acronym varchar(30),
  euser_id bigint references euser);

create table organization (
  organization_id bigint primary key,
  name varchar(200) not null,
  description varchar(1000),
  organization_type_code varchar(3),
  effective_date date,
  expiry_date date);

create table user_default_organization (
  euser_id bigint not null references euser,
  application_acronym varchar(30) not null,
  organization_id bigint not null references organization,
  primary key (euser_id, application_acronym));

create table electronic_agreement (
  application_acronym varchar(30) not null,
  agreement_name varchar(100) not null,
  agreement_text text,
  primary key (application_acronym, agreement_name));

-- A row records that the user accepted the agreement.
create table user_agreement (
  euser_id bigint not null references euser,
  application_acronym varchar(30) not null,
  agreement_name varchar(100) not null,
  accepted_date timestamp not null default localtimestamp,
  primary key (euser_id, application_acronym, agreement_name));

-- E-groups: a directory group's GUID, a user's own GUID, or a rule ('RULE - ...').
create table egroup (
  egroup_id bigserial primary key,
  egroup_guid varchar(100) not null unique,
  name varchar(200),
  user_type_code varchar(3));

-- A role granted to an e-group, within an organization or (null) outside any.
create table role_authorization (
  role_authorization_id bigserial primary key,
  application_acronym varchar(30) not null,
  role_name varchar(100) not null,
  egroup_id bigint not null references egroup,
  organization_id bigint references organization,
  effective_date date,
  expiry_date date,
  foreign key (application_acronym, role_name) references app_role);
