-- The rows of application WEB that WebADEWebAppTest loads after TestDatabase.clear("WEB"); the test
-- adds the role pool's rows and the RenriLin provider's URL, since they name local resources.
insert into app_role values ('WEB', 'CLERK'), ('WEB', 'GUEST');
insert into organization values (1, 'Ministry of Tests', null, 'GOV', null, null),
  (2, 'Tests & <Sons>', null, 'BUS', null, null);
insert into egroup (egroup_guid, name, user_type_code) values
  ('1F3A5C7E9B0D2F4A6C8E0A2C4E6F8A1B', 'JSMITH', 'GOV'), ('RULE - PUBLIC UNAUTHENTICATED', 'Guests', null);
insert into role_authorization (application_acronym, role_name, egroup_id, organization_id) values
  ('WEB', 'CLERK', 1, 1), ('WEB', 'CLERK', 1, 2), ('WEB', 'GUEST', 2, null);
-- an ended and a not-yet-started grant
insert into role_authorization (application_acronym, role_name, egroup_id, organization_id, effective_date,
  expiry_date) values ('WEB', 'GUEST', 1, 1, '2000-01-01', '2001-01-01'), ('WEB', 'GUEST', 1, 1, '2099-01-01', null);
insert into electronic_agreement values ('WEB', 'TERMS', 'Be <nice>.');
insert into preference (preference_type_code, preference_sub_type, preference_set_name, preference_name,
  preference_value, application_acronym, euser_id) values
  ('WDE', 'app-config', null, 'management-enabled', 'true', 'WEB', null),
  ('WDE', 'app-config', null, 'management-class-name', 'ca.bc.gov.webade.j2ee.WebADEWebAppTest$Pools', 'WEB', null),
  ('WDE', 'app-config', 'system-user', 'user-type-code', 'GOV', 'WEB', null),
  ('WDE', 'app-config', 'system-user', 'user-guid', '5A1E0C0D9B2F4E6A8C3D7E1F2A4B6C8D', 'WEB', null),
  ('WDE', 'app-config', 'system-user', 'user-account-name', 'WEBADE_SYS', 'WEB', null),
  ('WDE', 'user-provider', 'renrilin', 'class-name', 'ca.renrilin.webservices.RenriLinWebServicesProvider', 'WEB', null),
  ('WDE', 'user-provider', 'renrilin', 'supported-user-types', 'GOV', 'WEB', null),
  ('WDE', 'user-provider', 'renrilin', 'GOV-user-type-domains', 'IDIR', 'WEB', null),
  ('WDE', 'user-provider', 'renrilin', 'renrilin-web-services-connect-username', 'webade', 'WEB', null),
  ('WDE', 'user-provider', 'renrilin', 'renrilin-web-services-connect-password', 's3cret', 'WEB', null);
