-- STAND-IN: the WEBADE_4_UPDATE package of the WebADE Oracle database, as PostgreSQL functions called with
-- {call WEBADE_4_UPDATE.NAME(?, ...)} (or {? = call ...} for a returned id), which PgJDBC runs unchanged.
-- The first parameter is always the application code. The functions only store what they are given.
create schema webade_4_update;

create function webade_4_update.set_application_enabled(p_application_acronym varchar, p_enabled boolean)
  returns void language sql as $$
  update application set enabled_ind = p_enabled where application_acronym = p_application_acronym $$;

create function webade_4_update.add_euser(p_application_acronym varchar, p_user_guid varchar,
    p_account_name varchar, p_source_directory varchar, p_user_type_code varchar)
  returns bigint language sql as $$
  insert into euser (user_guid, account_name, source_directory, user_type_code)
  values (p_user_guid, p_account_name, p_source_directory, p_user_type_code) returning euser_id $$;

create function webade_4_update.delete_preferences(p_application_acronym varchar, p_preference_type_code varchar,
    p_euser_id bigint)
  returns void language sql as $$
  delete from preference where application_acronym = p_application_acronym
    and preference_type_code = p_preference_type_code and euser_id = p_euser_id $$;

create function webade_4_update.add_preference(p_application_acronym varchar, p_preference_type_code varchar,
    p_preference_sub_type varchar, p_preference_set_name varchar, p_preference_name varchar,
    p_preference_value varchar, p_euser_id bigint)
  returns void language sql as $$
  insert into preference (preference_type_code, preference_sub_type, preference_set_name, preference_name,
    preference_value, application_acronym, euser_id)
  values (p_preference_type_code, p_preference_sub_type, p_preference_set_name, p_preference_name,
    p_preference_value, p_application_acronym, p_euser_id) $$;

-- Stores the user's default organization; a null organization leaves none.
create function webade_4_update.set_user_default_organization(p_application_acronym varchar, p_euser_id bigint,
    p_organization_id bigint)
  returns void language sql as $$
  delete from user_default_organization where application_acronym = p_application_acronym
    and euser_id = p_euser_id;
  insert into user_default_organization (euser_id, application_acronym, organization_id)
  select p_euser_id, p_application_acronym, p_organization_id where p_organization_id is not null $$;

-- Stores whether the user accepted the agreement: a row when accepted, none otherwise.
create function webade_4_update.set_user_agreement(p_application_acronym varchar, p_euser_id bigint,
    p_agreement_name varchar, p_accepted boolean)
  returns void language sql as $$
  delete from user_agreement where application_acronym = p_application_acronym and euser_id = p_euser_id
    and agreement_name = p_agreement_name;
  insert into user_agreement (euser_id, application_acronym, agreement_name)
  select p_euser_id, p_application_acronym, p_agreement_name where p_accepted $$;
