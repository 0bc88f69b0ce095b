package ca.bc.gov.webade.http;

import java.util.Vector;

public class HtmlUtil {

    /**
     * Builds HTML OPTION elements from parallel vectors of codes and
     * descriptions, marking the option whose code equals sel as selected.
     */
    public static String options(Vector codeVec, Vector descVec, String sel) {
        StringBuffer html = new StringBuffer();

        for (int i=0; i < codeVec.size(); i++) {
            String code = (String) codeVec.elementAt(i);
            String desc = (String) descVec.elementAt(i);

            html.append("<OPTION VALUE=\"");
            html.append(escapeHtml(code));
            html.append("\"");
            
			// Compared against the raw code, before escaping, so sel must match the unescaped
			// value.
			if (sel.equals(code)) {
			    html.append(" SELECTED ");
			} 			
			
            // No closing OPTION tag is written; each option ends at the newline.
            html.append("> ");
            html.append(escapeHtml(desc));
            html.append("\n");
        }

        return html.toString();
    }

    // escapes HTML special characters; null is passed through unchanged
    static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
