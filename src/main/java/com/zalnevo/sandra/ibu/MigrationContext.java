package com.zalnevo.sandra.ibu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one injected source: its raw lines, the parser and injector error line numbers and
 * messages, and where the error files go.
 */
public class MigrationContext {

    /**
     * These suffixes are appended to getErrorBaseFileName(). For example, error directory "/err"
     * and source "ibu.csv" give "/err/ibu.csv_parser.err".
     */
    protected static final String PARSER_ERROR_SUFFIX = "_parser.err";

    protected static final String INJECTOR_ERROR_SUFFIX = "_injector.err";

    /** Name of the source file, null for string sources. */
    protected String sourceFileName;

    /** Pseudo file name of string sources ("installEvents"). */
    protected String filePath;

    /** Directory of the error files. */
    protected String errorFilePath;

    /**
     * Raw lines, each with its own line break: index 0 is the header, index n the n-th data line.
     */
    protected List<String> lines = new ArrayList<String>();

    /** 1-based numbers of the data lines that could not be parsed. */
    protected List<Integer> parserErrorLineNumbers = new ArrayList<Integer>();

    /** 1-based numbers of the data lines whose injection failed. */
    protected List<Integer> injectorErrorLineNumbers = new ArrayList<Integer>();

    /**
     * CSVReaderGeneric.parse adds one message per unparseable line, each naming its line number.
     */
    protected List<String> errorMsgs = new ArrayList<String>();

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getErrorFilePath() {
        return errorFilePath;
    }

    public void setErrorFilePath(String errorFilePath) {
        this.errorFilePath = errorFilePath;
    }

    /**
     * Error directory plus the source file name (or the pseudo file name of string sources). Null
     * until the error directory is set, which tells IBU.endInjection to set it.
     */
    public String getErrorBaseFileName() {
        if (errorFilePath == null) {
            return null;
        }
        // The source file name wins over the pseudo file name. If both are null, the path ends in
        // the text "null".
        String name = sourceFileName != null ? sourceFileName : filePath;
        return errorFilePath + File.separator + name;
    }

    public String getParserErrorFilePath() {
        String base = getErrorBaseFileName();
        return base == null ? null : base + PARSER_ERROR_SUFFIX;
    }

    public String getInjectorErrorFilePath() {
        String base = getErrorBaseFileName();
        return base == null ? null : base + INJECTOR_ERROR_SUFFIX;
    }

    /**
     * The getters return the live lists, so callers fill them directly; parse adds lines and error
     * numbers this way.
     */
    public List<String> getLines() {
        return lines;
    }

    public List<Integer> getParserErrorLineNumbers() {
        return parserErrorLineNumbers;
    }

    public List<Integer> getInjectorErrorLineNumbers() {
        return injectorErrorLineNumbers;
    }

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    /**
     * Messages may be null (exceptions without message); they are kept as they come.
     */
    public void addErrorMsg(String errorMsg) {
        errorMsgs.add(errorMsg);
    }
}
