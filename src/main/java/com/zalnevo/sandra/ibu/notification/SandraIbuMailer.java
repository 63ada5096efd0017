/*
 * Mails the sandra.email.to address when an injection run ended in error. checkMailsToSend reads
 * the parser, injector and general error flags from the return code and returns at once when none
 * is set. Otherwise it builds the ibuErrors template model from the MigrationContext (source name,
 * error line numbers, messages) and sends it with the error files that exist attached.
 */
package com.zalnevo.sandra.ibu.notification;

import com.zalnevo.sandra.EmailHelper;
import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraConfig.SandraOption;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.ibu.MigrationContext;
import com.zalnevo.sandra.ibu.ReturnCodeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.util.ApplicationConfig;

/**
 * Mails sandra.email.to about the errors of an injection, with the written error files attached.
 */
public class SandraIbuMailer {

    protected static final Log log = LogFactory.getLog(SandraIbuMailer.class);

    /** Template of the mail. */
    public static final String TEMPLATE = "ibuErrors";

    /**
     * Sends the mail when the return code (see ReturnCodeHelper) holds an error.
     */
    public static void checkMailsToSend(MigrationContext context, int returnCode) throws Exception {
        // The three flags are read independently, so one return code can carry several kinds of
        // error, and each is passed on to the template.
        boolean parserError = ReturnCodeHelper.hasParserError(returnCode);
        boolean injectorError = ReturnCodeHelper.hasInjectorError(returnCode);
        boolean generalError = ReturnCodeHelper.hasGeneralError(returnCode);
        if (!parserError && !injectorError && !generalError) {
            return;
        }
        ApplicationConfig config = SandraConfig.getConfig();
        // The source file name is preferred, and the file path stands in the mail only when the
        // context has no name.
        String source = context.getSourceFileName() != null ? context.getSourceFileName() : context.getFilePath();

        List<String> attachments = new ArrayList<String>();
        // An error file is attached only if its flag is set and its path names an existing regular
        // file, so a flagged error whose file was never written just gets no attachment.
        if (parserError && new File(context.getParserErrorFilePath()).isFile()) {
            attachments.add(context.getParserErrorFilePath());
        }
        if (injectorError && new File(context.getInjectorErrorFilePath()).isFile()) {
            attachments.add(context.getInjectorErrorFilePath());
        }

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("name", SandraSchedulerConfigHelper.getSandraName(config));
        model.put("source", source);
        model.put("parserError", parserError);
        model.put("injectorError", injectorError);
        model.put("generalError", generalError);
        model.put("parserErrorLineNumbers", context.getParserErrorLineNumbers());
        model.put("injectorErrorLineNumbers", context.getInjectorErrorLineNumbers());
        model.put("errorMsgs", context.getErrorMsgs());
        model.put("attachments", attachments);

        log.info("Mailing the errors of " + source);
        EmailHelper.sendEmailFromTemplate(TEMPLATE, model,
                new String[] {config.getOption(SandraOption.SANDRA_EMAIL_TO.key)}, attachments);
    }
}
