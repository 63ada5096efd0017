/*
 * Checks that CSV readers built on CSVReaderGeneric parse semicolon-separated text with a header
 * row into beans, by feeding them in-memory text through a MigrationContext. The tests cover
 * matching columns by header name, recording each raw line with its line ending in the context,
 * and returning null for a row that fails to convert while recording its number. The last test
 * covers date columns with and without a time part. DatedReader shows the least a subclass needs:
 * initStrategy gives the bean class and a header-to-property map.
 */
package com.zalnevo.sandra.ibu.csv;

import com.zalnevo.sandra.ibu.MigrationContext;
import com.zalnevo.sandra.ibu.csv.bean.IbuAutorisation;
import com.zalnevo.sandra.ibu.csv.bean.IbuChauffeur;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderAutorisation;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderChauffeur;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CSVReaderGenericTest {

    @Test
    public void fillsBeansByHeaderNames() throws Exception {
        // Column positions are shuffled and "unknown" has no mapping, so the assertions show that
        // header names, not positions, pick each property and that the "x" value is dropped.
        String csv = "nom;CAM1;unknown;code;CAM2\n"
                + "Martin;C01;x;CH1;C02\n";

        List<IbuChauffeur> chauffeurs = new CSVReaderChauffeur().parse(
                new MigrationContext(), new StringReader(csv));

        assertEquals(1, chauffeurs.size());
        IbuChauffeur chauffeur = chauffeurs.get(0);
        assertEquals("Martin", chauffeur.getNom());
        assertEquals("CH1", chauffeur.getCode());
        assertEquals("C01", chauffeur.getCamion1());
        assertEquals("C02", chauffeur.getCamion2());
        // No prenom column is present, so that property keeps its default null.
        assertNull(chauffeur.getPrenom());
    }

    @Test
    public void keepsRawLinesWithTheirLineBreaks() throws Exception {
        MigrationContext ctx = new MigrationContext();
        // CRLF and LF endings are mixed and the last line has no terminator.
        String csv = "code;nom\r\nCH1;Martin\r\nCH2;Durand\nCH3;Petit";

        new CSVReaderChauffeur().parse(ctx, new StringReader(csv));

        // The header counts as a line, each line keeps its own terminator, and the unterminated
        // last line is kept as it is.
        assertEquals(Arrays.asList("code;nom\r\n", "CH1;Martin\r\n", "CH2;Durand\n", "CH3;Petit"),
                ctx.getLines());
    }

    @Test
    public void badLineGivesNullAndItsLineNumber() throws Exception {
        MigrationContext ctx = new MigrationContext();
        // The user row has "yes" in create, which getCreate compares to an int, so that row is
        // expected to fail conversion.
        String csv = "principal;expression;create;load;update;delete\n"
                + "admin;*;1;1;1;1\n"
                + "user;*;yes;1;0;0\n"
                + "guest;*;0;1;0;0\n";

        List<IbuAutorisation> autorisations = new CSVReaderAutorisation().parse(
                ctx, new StringReader(csv));

        // The list keeps one entry per data row, with null in the failed row's place, so later
        // rows keep their positions.
        assertEquals(3, autorisations.size());
        assertEquals(1, autorisations.get(0).getCreate());
        assertNull(autorisations.get(1));
        assertEquals("guest", autorisations.get(2).getPrincipal());
        assertEquals(Collections.singletonList(2), ctx.getParserErrorLineNumbers());
    }

    @Test
    public void readsDateColumns() throws Exception {
        // The second value has no time part, yet it is expected to parse to midnight of that day.
        String csv = "date\n01/02/2024 10:30\n03/04/2024\n";

        List<Dated> dated = new DatedReader().parse(new MigrationContext(), new StringReader(csv));

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        assertEquals(format.parse("01/02/2024 10:30"), dated.get(0).getDate());
        assertEquals(format.parse("03/04/2024 00:00"), dated.get(1).getDate());
    }

    public static class Dated {

        protected Date date;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }

    /**
     * A reader for the Dated bean with a single "date" column, used only by readsDateColumns.
     */
    public static class DatedReader extends CSVReaderGeneric<Dated> {

        @Override
        protected void initStrategy() {
            strategy.setType(Dated.class);
            Map<String, String> mapping = new HashMap<String, String>();
            strategy.setColumnMapping(mapping);
            mapping.put("date", "date");
        }
    }
}
