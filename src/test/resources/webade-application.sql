-- The rows of application TST that WebADEApplicationTest loads after TestDatabase.clear("TST");
-- the role pools' rows are added by the test, since they name the test database.
insert into app_role values ('TST', 'ADMIN'), ('TST', 'NOPOOL'), ('TST', 'Viewer');
insert into role_action values ('TST', 'ADMIN', 'MANAGE', true), ('TST', 'ADMIN', 'VIEW', false),
  ('TST', 'NOPOOL', 'AUDIT', false), ('TST', 'Viewer', 'VIEW', false), ('TST', 'Viewer', 'REPORT', false);
-- euser ids 1 to 4
insert into euser (user_guid, account_name, source_directory, user_type_code) values
  ('A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1', 'JSMITH', 'IDIR', 'GOV'),
  ('B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2', 'MJONES', 'IDIR', 'GOV'),
  ('C3C3C3C3C3C3C3C3C3C3C3C3C3C3C3C3', 'BPART', 'BCEID', 'BUS'),
  ('D4D4D4D4D4D4D4D4D4D4D4D4D4D4D4D4', 'ANON', 'IDIR', 'GOV');
insert into organization values (1, 'Ministry', 'A ministry', 'GOV', null, null),
  (2, 'Business Org', 'A firm', 'BUS', null, null);
-- egroup ids 1 to 6: three users' own groups, a directory group and two rule groups
insert into egroup (egroup_guid, name, user_type_code) values
  ('A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1', 'JSMITH', 'GOV'), ('B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2', 'MJONES', 'GOV'),
  ('C3C3C3C3C3C3C3C3C3C3C3C3C3C3C3C3', 'BPART', 'BUS'), ('E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5', 'Staff', 'GOV'),
  ('RULE - GOVERNMENT', 'Government', 'GOV'), ('RULE - PUBLIC UNAUTHENTICATED', 'Guests', null);
insert into role_authorization (application_acronym, role_name, egroup_id, organization_id, effective_date,
  expiry_date) values
  ('TST', 'ADMIN', 1, 1, null, null), ('TST', 'ADMIN', 2, null, null, null), ('TST', 'Viewer', 4, 2, null, null),
  ('TST', 'NOPOOL', 5, null, null, null), ('TST', 'Viewer', 6, null, null, null),
  ('TST', 'NOPOOL', 3, null, '2000-01-01', '2001-01-01'), ('TST', 'ADMIN', 3, null, '2099-01-01', null);
insert into electronic_agreement values ('TST', 'TERMS', 'Use it well.');
insert into preference (preference_type_code, preference_sub_type, preference_set_name, preference_name,
  preference_value, application_acronym, euser_id) values
  ('GLB', 'general', null, 'site-name', 'Test Site', null, null),
  ('APP', 'app-config', null, 'webade-agreement', 'TERMS', 'TST', null),
  ('APP', 'app-config', null, 'webade-agreement', 'OTHER', null, null),
  ('APP', 'app-config', null, 'languages', 'en', 'XYZ', null),
  ('USR', 'display', null, 'page-size', '10', null, null),
  ('USR', 'display', null, 'page-size', '25', 'TST', 1),
  ('WDE', 'app-config', null, 'anonymous-user', 'IDIR\ANON', 'TST', null),
  ('WDE', 'app-config', null, 'group-max-cache-time', '0', null, null),
  ('WDE', 'app-config', null, 'management-enabled', 'true', 'TST', null),
  ('WDE', 'app-config', null, 'management-class-name', 'ca.bc.gov.webade.WebADEApplicationTest$Manager', 'TST', null),
  ('WDE', 'app-config', 'management-properties', 'domain', 'test', 'TST', null),
  ('WDE', 'app-config', 'system-user', 'user-type-code', 'GOV', 'TST', null),
  ('WDE', 'app-config', 'system-user', 'user-guid', 'B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2', 'TST', null),
  ('WDE', 'app-config', 'system-user', 'user-account-name', 'MJONES', 'TST', null),
  ('WDE', 'user-provider', 'directory', 'class-name', 'ca.bc.gov.webade.WebADEApplicationTest$Directory', 'TST', null),
  ('WDE', 'user-provider', 'directory', 'supported-user-types', 'GOV', 'TST', null),
  ('WDE', 'user-provider', 'directory', 'GOV-user-type-domains', 'IDIR', 'TST', null),
  ('WDE', 'user-provider', 'off', 'class-name', 'no.such.Provider', 'TST', null),
  ('WDE', 'user-provider', 'off', 'enabled', 'false', 'TST', null),
  ('EXT', 'recorder', null, 'extension-class-name', 'ca.bc.gov.webade.WebADEApplicationTest$Recorder', 'TST', null),
  ('EXT', 'recorder', null, 'enabled', 'true', 'TST', null),
  ('EXT', 'idle', null, 'extension-class-name', 'ca.bc.gov.webade.WebADEApplicationTest$Idle', 'TST', null),
  ('EXT', 'idle', null, 'enabled', 'false', 'TST', null);
