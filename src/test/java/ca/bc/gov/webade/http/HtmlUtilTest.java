/*
 * Checks that HtmlUtil.options writes one OPTION line per code and description, HTML-escaping
 * both, and marks only the code equal to the selected value.
 */
package ca.bc.gov.webade.http;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The OPTION list helper.
 */
public class HtmlUtilTest {

    /**
     * The selected value is passed unescaped and still matches, while its VALUE attribute comes
     * out escaped.
     */
    @Test
    public void optionsMarkTheSelectedCodeAndEscapeCodesAndTexts() {
        Vector codes = new Vector(Arrays.asList(new String[] {"A&B", "\"C\""}));
        Vector descs = new Vector(Arrays.asList(new String[] {"<first>", "second & last"}));
        assertEquals("<OPTION VALUE=\"A&amp;B\"> &lt;first&gt;\n"
            + "<OPTION VALUE=\"&quot;C&quot;\" SELECTED > second &amp; last\n", HtmlUtil.options(codes, descs, "\"C\""));
    }
}
