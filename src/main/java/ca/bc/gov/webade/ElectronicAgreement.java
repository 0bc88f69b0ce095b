package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * An electronic agreement that users are asked to accept.  Its name is also its code.
 */
public final class ElectronicAgreement implements Serializable
{
    /**
     * Fixed so serialized agreements stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 4452173520881906723L;

    /**
     * Both fields are kept as given, null included, and never change after construction.
     */
    private String agreementName;
    private String agreementText;

    /**
     * Creates a new electronic agreement.
     *
     * @param agreementName the agreement name (its code).
     * @param agreementText the text of the agreement.
     */
    public ElectronicAgreement(final String agreementName, final String agreementText)
    {
        this.agreementName = agreementName;
        this.agreementText = agreementText;
    }

    /**
     * Returns the agreement name.
     *
     * @return the agreement name.
     */
    public String getAgreementName()
    {
        return agreementName;
    }

    /**
     * Returns the text of the agreement.
     *
     * @return the agreement text.
     */
    public String getAgreementText()
    {
        return agreementText;
    }
}
