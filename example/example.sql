-- The rows of the example application EXA, loaded by ExampleServer after the stand-in schema of
-- stubs/webade-db; it adds the RenriLin provider's URL (the directory file's place). Government
-- (IDIR) users come from LDAP, business partners (RENRILIN) from RenriLin; the RenriLin set names
-- IDIR too, since at its start it loads the system user (a government user) from its service, but
-- the LDAP set comes first, so IDIR users are looked up there.
insert into environment values ('LOCAL');
insert into application (application_acronym) values ('EXA');
insert into app_role values ('EXA', 'CLERK'), ('EXA', 'VIEWER'), ('EXA', 'PARTNER');
insert into role_action values ('EXA', 'CLERK', 'EDIT', false), ('EXA', 'VIEWER', 'VIEW', false),
  ('EXA', 'PARTNER', 'VIEW', false);
-- the CLERK role's connection pool
insert into role_pool_property values
  ('EXA', 'CLERK', 'database.url', 'jdbc:postgresql://127.0.0.1:5432/webade_example'),
  ('EXA', 'CLERK', 'database.user', 'postgres'), ('EXA', 'CLERK', 'database.password', 'postgres'),
  ('EXA', 'CLERK', 'min.connections', '1');
insert into organization values (1, 'Ministry of Examples', 'A ministry', 'GOV', null, null),
  (2, 'Wong Trucking Ltd.', 'A firm', 'BUS', null, null);
-- egroups 1 to 3: JSMITH's own (LDAP), KWONG's own (RenriLin), those not signed on
insert into egroup (egroup_guid, name, user_type_code) values
  ('3F2504E04F8911D39A0C0305E82C3301', 'JSMITH', 'GOV'), ('4D6F8B0C2E4A6C8E0D2F4B6D8F0A2C4F', 'KWONG', 'BUS'),
  ('RULE - PUBLIC UNAUTHENTICATED', 'Guests', null);
insert into role_authorization (application_acronym, role_name, egroup_id, organization_id) values
  ('EXA', 'CLERK', 1, 1), ('EXA', 'VIEWER', 1, 1), ('EXA', 'PARTNER', 2, 2), ('EXA', 'VIEWER', 3, null);
insert into electronic_agreement values ('EXA', 'TERMS', 'Use this example for examples only.');
insert into preference (preference_type_code, preference_sub_type, preference_set_name, preference_name,
  preference_value, application_acronym, euser_id) values
  ('APP', 'app-config', null, 'webade-application-check-for-disabled-flag', 'true', 'EXA', null),
  ('APP', 'app-config', null, 'webade-default-organization-enabled', 'true', 'EXA', null),
  ('APP', 'app-config', null, 'webade-agreement', 'TERMS', 'EXA', null),
  ('WDE', 'app-config', null, 'anonymous-user', 'IDIR\ASMITH', 'EXA', null),
  ('WDE', 'app-config', 'system-user', 'user-type-code', 'GOV', 'EXA', null),
  ('WDE', 'app-config', 'system-user', 'user-guid', '5A1E0C0D9B2F4E6A8C3D7E1F2A4B6C8D', 'EXA', null),
  ('WDE', 'app-config', 'system-user', 'user-account-name', 'WEBADE_SYS', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'class-name', 'ca.bc.gov.webade.LDAPUserDatastore', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'supported-user-types', 'GOV', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'GOV-user-type-domains', 'IDIR', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'ldap-provider-url', 'ldap://127.0.0.1:10389', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'search-base', 'dc=idir,dc=local', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'username', 'cn=webade-svc,ou=Users,dc=idir,dc=local', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'password', 'webade-secret', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'attribute-first-name', 'givenName', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'attribute-last-name', 'sn', 'EXA', null),
  ('WDE', 'user-provider', 'ldap', 'attribute-email-address', 'mail', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'class-name', 'ca.renrilin.webservices.RenriLinWebServicesProvider', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'supported-user-types', 'BUS', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'supported-user-types', 'GOV', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'GOV-user-type-domains', 'IDIR', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'BUS-user-type-domains', 'RENRILIN', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'renrilin-web-services-connect-username', 'webade', 'EXA', null),
  ('WDE', 'user-provider', 'renrilin', 'renrilin-web-services-connect-password', 's3cret', 'EXA', null);
