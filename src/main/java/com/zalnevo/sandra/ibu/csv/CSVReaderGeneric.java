package com.zalnevo.sandra.ibu.csv;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.bean.CsvToBean;
import au.com.bytecode.opencsv.bean.HeaderColumnNameMappingStrategy;
import com.zalnevo.sandra.ibu.MigrationContext;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads ';'-separated CSV into beans of type E. Subclasses set the bean type and the header to
 * property mapping of {@link #strategy} in {@link #initStrategy()}.
 *
 * Each physical line is one record (no line breaks inside quoted fields), so the line numbers
 * match the raw lines kept in the MigrationContext.
 */
public abstract class CSVReaderGeneric<E> {

    protected static final Log log = LogFactory.getLog(CSVReaderGeneric.class);

    /** Field separator, the one of every CSV this program exchanges with the ERP. */
    public static final char SEPARATOR = ';';

    /**
     * Date cells are read with the first pattern that takes the whole text: date and time, else
     * date only (the ERP-bound CSV is written with dd/MM/yyyy).
     */
    protected static final String[] DATE_PATTERNS = {"dd/MM/yyyy HH:mm", "dd/MM/yyyy"};

    protected ColumnMappingStrategy<E> strategy;

    /**
     * initStrategy runs from this constructor, before the subclass's field initialisers. It must
     * not rely on subclass fields being set.
     */
    protected CSVReaderGeneric() {
        strategy = new ColumnMappingStrategy<E>();
        initStrategy();
    }

    protected abstract void initStrategy();

    /**
     * Parses the reader's content and closes it. Every raw line goes into ctx.getLines() with its
     * line break, header first. The result holds one element per data line: the bean, or null for
     * a blank line or a line that cannot become a bean; the 1-based numbers of the latter go into
     * ctx.getParserErrorLineNumbers().
     */
    public List<E> parse(MigrationContext ctx, Reader reader) throws IOException {
        if (reader == null) {
            throw new IOException("Nothing to parse : no reader");
        }
        List<E> result = new ArrayList<E>();
        // Only the separator is given; the quote and escape characters are opencsv's defaults.
        CSVParser parser = new CSVParser(SEPARATOR);
        LineConverter converter = new LineConverter();
        BufferedReader in = new BufferedReader(reader);
        try {
            String header = readLine(in);
            if (header == null) {
                return result;
            }
            ctx.getLines().add(header);
            // The header goes through its own CSVReader, so the strategy takes its column names
            // from this line alone.
            strategy.captureHeader(new CSVReader(new StringReader(header), SEPARATOR));

            // Only data lines are counted, so data line n is ctx.getLines().get(n) and
            // result.get(n - 1).
            int lineNumber = 0;
            for (String line = readLine(in); line != null; line = readLine(in)) {
                lineNumber++;
                ctx.getLines().add(line);
                String text = removeLineBreak(line);
                E bean = null;
                // A blank or whitespace-only line still adds a null to the result, but records no
                // error number.
                if (!text.trim().isEmpty()) {
                    try {
                        bean = converter.toBean(parser.parseLine(text));
                    } catch (Exception eee) {
                        String msg = "Line " + lineNumber + " can't be parsed : " + eee;
                        log.warn(msg);
                        ctx.addErrorMsg(msg);
                        ctx.getParserErrorLineNumbers().add(lineNumber);
                    }
                }
                // Null is added on failure too, so the result keeps one entry per data line.
                result.add(bean);
            }
        } finally {
            // Closing the BufferedReader also closes the caller's reader, on exceptions as well.
            in.close();
        }
        return result;
    }

    /**
     * Next line with its '\n' (so "\r\n" too), or null at the end; the last line may have none.
     */
    protected String readLine(BufferedReader in) throws IOException {
        // Reads one char at a time so the line break is kept, unlike BufferedReader.readLine. A
        // lone '\r' does not end a line.
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            line.append((char) c);
            if (c == '\n') {
                break;
            }
        }
        // An empty builder happens only at end of stream, because any line read holds at least one
        // char.
        return line.length() == 0 ? null : line.toString();
    }

    protected String removeLineBreak(String line) {
        int end = line.length();
        // Strips every trailing '\r' and '\n'; for example, "a;b\r\n" gives "a;b".
        while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
            end--;
        }
        return line.substring(0, end);
    }

    /**
     * Maps CSV headers (exact names) to bean properties. Unlike opencsv's translate strategy, it
     * keeps the caller's map itself, so entries put after setColumnMapping count.
     */
    protected static class ColumnMappingStrategy<T> extends HeaderColumnNameMappingStrategy<T> {

        protected Map<String, String> columnMapping = new HashMap<String, String>();

        public Map<String, String> getColumnMapping() {
            return columnMapping;
        }

        public void setColumnMapping(Map<String, String> columnMapping) {
            this.columnMapping = columnMapping;
        }

        @Override
        protected String getColumnName(int col) {
            // Cells beyond the header, or whose trimmed header is not in the map, return null and
            // stay unmapped.
            return header != null && col < header.length
                    ? columnMapping.get(header[col].trim()) : null;
        }
    }

    /**
     * Builds one bean from the fields of one line.
     */
    protected class LineConverter extends CsvToBean<E> {

        protected E toBean(String[] fields) throws Exception {
            return processLine(strategy, fields);
        }

        /**
         * Empty text gives null (the default value, e.g. 0, for a primitive property). int and
         * Date are read here (decimal int; Date with DATE_PATTERNS), other types by opencsv.
         */
        @Override
        protected Object convertValue(String value, PropertyDescriptor prop)
                throws InstantiationException, IllegalAccessException {
            Class<?> type = prop.getPropertyType();
            String text = value == null ? "" : value.trim();
            if (text.isEmpty()) {
                // Element 0 of a fresh one-element array is the primitive's default: 0, false or
                // '\0'.
                return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
            }
            if (type == int.class || type == Integer.class) {
                // Non-decimal text such as "1.5" or "12 kg" throws NumberFormatException, and
                // parse counts the whole line as a parser error.
                return Integer.valueOf(text);
            }
            if (type == Date.class) {
                return parseDate(text);
            }
            // Other types are handed the untrimmed value.
            return super.convertValue(value, prop);
        }
    }

    protected Date parseDate(String text) {
        for (String pattern : DATE_PATTERNS) {
            // A new format is made on each call, as SimpleDateFormat is not thread-safe. It uses
            // the default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects impossible dates such as 31/02/2020 instead of rolling
            // them over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The whole text must be consumed, so "12/05/2020x" is rejected rather than read as
            // 12/05/2020. The date-time pattern comes first because the date-only one would stop
            // before the time.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        // The exception is unchecked, so parse records the line as a parser error.
        throw new IllegalArgumentException("Unparseable date : " + text);
    }
}
