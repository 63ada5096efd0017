/*
 * JSP tag that prints a phone number's digits in dot-separated pairs, so "06 12-34" is written as
 * "06.12.34". The value must be set before doStartTag, which takes the digits from extractPhone
 * and writes them straight to the page.
 */
package com.zalnevo.sandra.web.taglib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class PhoneFormatTagLib extends TagSupport {
    private static final long serialVersionUID = 1L;

    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public int doStartTag() throws JspException {
        // A null or empty value prints nothing.
        if (value != null && !"".equals(value)) {
            try {
                final JspWriter out = pageContext.getOut();
                String convert = extractPhone(value);
                // split the digits into groups of two
                String[] split = convert.split("(?<=\\G..)");
                // An odd digit count leaves a single final digit, so "12345" prints "12.34.5".
                String separator = "";
                for (String number : split) {
                    out.print(separator + number);
                    // The dot goes before every group after the first, so nothing trails.
                    separator = ".";
                }
            } catch (Exception e) {
                throw new JspException(e);
            }
        }
        return SKIP_BODY;
    }

    public static String extractPhone(String value) {
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(value);
        String convert = "";
        // Joins every digit run and drops everything else, so "+33 (0)6" becomes "3306".
        while (m.find()) {
            convert = convert + m.group();
        }
        return convert;
    }

}
