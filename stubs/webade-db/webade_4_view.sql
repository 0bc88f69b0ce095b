-- STAND-IN: the WEBADE_4_VIEW package of the WebADE Oracle database, whose procedures return their rows
-- as a cursor ({? = call WEBADE_4_VIEW.NAME(?, ...)}). The stand-in connection factory runs such a call as
-- select * from webade_4_view.name(?, ...), so each procedure is a function returning a table. The first
-- parameter is always the application code. The functions only select; the datastore applies the rules.
create schema webade_4_view;

create function webade_4_view.get_application(p_application_acronym varchar)
  returns table (application_acronym varchar, enabled_ind boolean) language sql stable as $$
  select a.application_acronym, a.enabled_ind from application a
  where a.application_acronym = p_application_acronym $$;

create function webade_4_view.get_environment(p_application_acronym varchar)
  returns table (environment_code varchar) language sql stable as $$
  select e.environment_code from environment e $$;

create function webade_4_view.get_roles(p_application_acronym varchar)
  returns table (role_name varchar, action_name varchar, privileged_ind boolean) language sql stable as $$
  select r.role_name, a.action_name, a.privileged_ind from app_role r
  left join role_action a on a.application_acronym = r.application_acronym and a.role_name = r.role_name
  where r.application_acronym = p_application_acronym
  order by r.role_name, a.action_name $$;

create function webade_4_view.get_pooled_resource_properties(p_application_acronym varchar, p_role_name varchar)
  returns table (property_name varchar, property_value varchar) language sql stable as $$
  select p.property_name, p.property_value from role_pool_property p
  where p.application_acronym = p_application_acronym and p.role_name = p_role_name $$;

-- The preferences of a type that apply to the application (or to all) and to the user (or to all).
create function webade_4_view.get_preferences(p_application_acronym varchar, p_preference_type_code varchar,
    p_euser_id bigint)
  returns table (preference_type_code varchar, preference_sub_type varchar, preference_set_name varchar,
    preference_name varchar, preference_value varchar, application_acronym varchar, euser_id bigint)
  language sql stable as $$
  select p.preference_type_code, p.preference_sub_type, p.preference_set_name, p.preference_name,
    p.preference_value, p.application_acronym, p.euser_id from preference p
  where p.preference_type_code = p_preference_type_code
    and (p.application_acronym is null or p.application_acronym = p_application_acronym)
    and (p.euser_id is null or p.euser_id = p_euser_id)
  order by p.preference_id $$;

-- The users matching every key given (a null key matches any); names and directories ignore case.
create function webade_4_view.get_euser(p_application_acronym varchar, p_euser_id bigint, p_user_guid varchar,
    p_source_directory varchar, p_account_name varchar)
  returns table (euser_id bigint, user_guid varchar, account_name varchar, source_directory varchar,
    user_type_code varchar) language sql stable as $$
  select u.euser_id, u.user_guid, u.account_name, u.source_directory, u.user_type_code from euser u
  where (p_euser_id is null or u.euser_id = p_euser_id)
    and (p_user_guid is null or u.user_guid = p_user_guid)
    and (p_source_directory is null or upper(u.source_directory) = upper(p_source_directory))
    and (p_account_name is null or upper(u.account_name) = upper(p_account_name))
  order by u.euser_id $$;

create function webade_4_view.get_organization(p_application_acronym varchar, p_organization_id bigint)
  returns setof organization language sql stable as $$
  select * from organization o where o.organization_id = p_organization_id $$;

-- A null type code or name matches any.
create function webade_4_view.get_organizations(p_application_acronym varchar, p_organization_type_code varchar,
    p_name varchar)
  returns setof organization language sql stable as $$
  select * from organization o
  where (p_organization_type_code is null or o.organization_type_code = p_organization_type_code)
    and (p_name is null or o.name = p_name)
  order by o.organization_id $$;

create function webade_4_view.get_user_default_organization(p_application_acronym varchar, p_euser_id bigint)
  returns setof organization language sql stable as $$
  select o.* from user_default_organization d join organization o on o.organization_id = d.organization_id
  where d.application_acronym = p_application_acronym and d.euser_id = p_euser_id $$;

create function webade_4_view.get_electronic_agreement(p_application_acronym varchar, p_agreement_name varchar)
  returns table (agreement_name varchar, agreement_text text) language sql stable as $$
  select a.agreement_name, a.agreement_text from electronic_agreement a
  where a.application_acronym = p_application_acronym and a.agreement_name = p_agreement_name $$;

create function webade_4_view.get_user_agreement(p_application_acronym varchar, p_euser_id bigint,
    p_agreement_name varchar)
  returns table (agreement_name varchar, accepted_date timestamp) language sql stable as $$
  select a.agreement_name, a.accepted_date from user_agreement a
  where a.application_acronym = p_application_acronym and a.euser_id = p_euser_id
    and a.agreement_name = p_agreement_name $$;

-- Every grant of the application's roles, with its e-group and its organization (if any).
create function webade_4_view.get_authorizations(p_application_acronym varchar)
  returns table (role_name varchar, egroup_id bigint, egroup_guid varchar, egroup_name varchar,
    user_type_code varchar, authorization_effective_date date, authorization_expiry_date date,
    organization_id bigint, name varchar, description varchar, organization_type_code varchar,
    effective_date date, expiry_date date) language sql stable as $$
  select a.role_name, g.egroup_id, g.egroup_guid, g.name, g.user_type_code, a.effective_date, a.expiry_date,
    o.organization_id, o.name, o.description, o.organization_type_code, o.effective_date, o.expiry_date
  from role_authorization a join egroup g on g.egroup_id = a.egroup_id
  left join organization o on o.organization_id = a.organization_id
  where a.application_acronym = p_application_acronym
  order by a.role_authorization_id $$;
