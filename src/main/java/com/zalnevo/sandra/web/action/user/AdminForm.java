package com.zalnevo.sandra.web.action.user;

import org.apache.struts.action.ActionForm;

/**
 * The admin page: the pasted CSV content that the inject handlers read.
 */
public class AdminForm extends ActionForm {

    private static final long serialVersionUID = 5712660293547108814L;

    /**
     * This holds the whole pasted text in one String. Struts fills it through setContent.
     */
    protected String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
