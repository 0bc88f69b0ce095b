/*
 * Reads organization records from the WebADE database by calling stored functions in the
 * WEBADE_4_VIEW package over an ADE connection borrowed from the connection proxy. Both lookups
 * follow the same steps. They check initialization, borrow a connection, bind inputs from
 * parameter 3 on, and read the cursor returned in parameter 1. They then copy each row's columns
 * onto an Organization and close everything and release the connection in a finally block. SQL
 * failures surface as WebADEException.
 */
package ca.bc.gov.webade;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleTypes;

/**
 * Default implementation of a {@link WebADE} {@link WebADEDatabaseDatastore}.
 */
public final class DefaultWebADEDatabaseDatastore extends WebADEDatabaseDatastore
{
    private static final long serialVersionUID = 7938283940891484205L;

    /**
     * Stored function names joined into the call strings below; each call registers its result as
     * a cursor in parameter 1.
     */
    protected static final String PROC_GET_ORGANIZATION = "GET_ORGANIZATION";

    protected static final String PROC_GET_ORGANIZATIONS = "GET_ORGANIZATIONS";

    public DefaultWebADEDatabaseDatastore()
    {
    }

    public OrganizationSearchObject getOrganizationSearchMetadata()
    {
        return new OrganizationSearchObject();
    }

    public Organization loadOrganization(final long organizationId) throws WebADEException
    {
        // Runs first, so the check happens before a connection is taken from the proxy.
        isInitialized();

        Organization org = null;
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnectionProxy().getADEConnection();
            // The call has a result placeholder plus two arguments, so parameter 1 is the cursor
            // and parameters 2 and 3 are inputs; this method binds only parameter 3.
            cstmt = getWebADECallableStatement(conn, "{? = call WEBADE_4_VIEW." + PROC_GET_ORGANIZATION + "(?, ?)}", 2);

            cstmt.registerOutParameter(1, OracleTypes.CURSOR);

            // Binding starts at index 3, after the cursor result (1) and parameter 2; incrementing
            // x keeps any further arguments in call order.
            int x = 3;

            cstmt.setLong(x++, organizationId);

            cstmt.execute();

            // The cursor registered as out parameter 1 is read back as a ResultSet.
            rs = (ResultSet) cstmt.getObject(1);

            // Only the first row is read; if the cursor is empty, org stays null and null is
            // returned, so callers must treat null as not found.
            if (rs.next())
            {
                org = new Organization();

                org.setOrganizationId(rs.getLong("ORGANIZATION_ID"));
                org.setName(rs.getString("NAME"));
                org.setDescription(rs.getString("DESCRIPTION"));
                org.setOrganizationType(rs.getString("ORGANIZATION_TYPE_CODE"));
                org.setEffectiveDate(rs.getDate("EFFECTIVE_DATE"));
                org.setExpiryDate(rs.getDate("EXPIRY_DATE"));
            }
            rs.close();
            cstmt.close();
        }
        catch (SQLException e)
        {
            throw new WebADEException("SQL Exception occurred while retrieving an organization: " + e.getMessage(), e);
        }
        finally
        {
            // Runs after both success and failure, when rs, cstmt or conn may still be null if the
            // failure came early. A SQLException here is wrapped and thrown from finally, which
            // replaces any exception already leaving the try.
            try
            {
                closeResultSet(rs);
                closeStatement(cstmt);
                getConnectionProxy().releaseADEConnection(conn);
            }
            catch (SQLException e1)
            {
                throw new WebADEException("SQL Exception occurred while retrieving an organization: " + e1.getMessage(), e1);
            }
        }

        return org;
    }

    /**
     * Returns a raw List of Organization, one per cursor row in the order the function yields
     * them, and an empty list rather than null when nothing matches. searchObject and its
     * type-code and name attributes are dereferenced, so none may be null.
     */
    public List findOrganizations(final OrganizationSearchObject searchObject) throws WebADEException
    {
        isInitialized();

        ArrayList orgs = new ArrayList();
        Organization org = null;
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnectionProxy().getADEConnection();
            cstmt = getWebADECallableStatement(conn, "{? = call WEBADE_4_VIEW." + PROC_GET_ORGANIZATIONS + "(?, ?, ?)}", 2);

            cstmt.registerOutParameter(1, OracleTypes.CURSOR);

            int x = 3;

            // Inputs fill parameters 3 and 4, organization type code first and then name, matching
            // the order in the call string.
            cstmt.setString(x++, searchObject.getOrganizationTypeCode().getSearchValue());
            cstmt.setString(x++, searchObject.getName().getSearchValue());

            cstmt.execute();

            rs = (ResultSet) cstmt.getObject(1);

            while (rs.next())
            {
                org = new Organization();

                org.setOrganizationId(rs.getLong("ORGANIZATION_ID"));
                org.setName(rs.getString("NAME"));
                org.setDescription(rs.getString("DESCRIPTION"));
                org.setOrganizationType(rs.getString("ORGANIZATION_TYPE_CODE"));
                org.setEffectiveDate(rs.getDate("EFFECTIVE_DATE"));
                org.setExpiryDate(rs.getDate("EXPIRY_DATE"));

                orgs.add(org);
            }
            rs.close();
            cstmt.close();
        }
        catch (SQLException e)
        {
            throw new WebADEException("SQL Exception occurred while retrieving organizations: " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                closeResultSet(rs);
                closeStatement(cstmt);
                getConnectionProxy().releaseADEConnection(conn);
            }
            catch (SQLException e1)
            {
                throw new WebADEException("SQL Exception occurred while retrieving organizations: " + e1.getMessage(), e1);
            }
        }

        return orgs;
    }
}
