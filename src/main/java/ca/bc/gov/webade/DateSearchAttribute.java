package ca.bc.gov.webade;

import java.util.Date;

/**
 * A date search attribute for searching based 
 * on dates.
 *
 */
public final class DateSearchAttribute extends SearchAttribute {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1103419973538090755L;
    /**
     * Maximum end date for this search attribute.
     */
    private Date maxEndDate;
    /**
     * Maximum start date for this search attribute.
     */
    private Date maxStartDate;
    /**
     * Date for which to search.
     */
    private Date searchDate;
    /**
     * Creates an empty <code>DateSearchAttribute</code>.
     */
    public DateSearchAttribute() {
        super();
    }
    /**
     * Gets the maximum end date for this search.
     * @return maximum end date for this search
     */
    public Date getMaxEndDate() {
        return maxEndDate;
    }
    /**
     * Sets the maximum end date for this search.
     * @param date the maximum end date for which to search
     */
    public void setMaxEndDate(Date date) {
        maxEndDate = date;
    }
    /**
     * Gets the maximum start date for this search.
     * @return maximum start date for this search
     */
    public Date getMaxStartDate() {
        return maxStartDate;
    }
    /**
     * Sets the maximum start date for this search.
     * @param date the maximum start date for which to search
     */
    public void setMaxStartDate(Date date) {
        maxStartDate = date;
    }
    /**
     * Gets the date for which to search.
     * @return the date for which to search
     */
    public Date getSearchDate() {
        return searchDate;
    }
    /**
     * Sets the date for which to search. The date is ignored if it falls
     * outside the maximum start and end dates.
     * @param date the date for which to search
     */
    public void setSearchDate(Date date) {
        // The bounds are inclusive: after and before are strict, so a date equal to either bound
        // is accepted. A rejected date is dropped silently and the earlier search date stays. A
        // null date with a bound set throws NullPointerException; with no bounds, null is stored.
        // Bounds should be set first, because changing them later does not recheck a stored date.
        boolean canSet = true;
        if (maxStartDate != null && maxStartDate.after(date)) {
            canSet = false;
        }
        if (maxEndDate != null && maxEndDate.before(date)) {
            canSet = false;
        }
        if (canSet) {
            searchDate = date;
        }
    }
}
