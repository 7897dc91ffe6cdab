/*
 * Converts each sheet whose name starts with "!" in the registered workbooks into its own JSON
 * file, named after the sheet without the marker. work opens each source in insertion order.
 * dumpToJson walks the sheets of each workbook, and makeJsonStringFromSheet parses a sheet's
 * scheme and generates its JSON text. Sheet names are tracked across all workbooks, so a repeated
 * output name aborts the run. When hashing is on, each sheet's JSON goes to the shared
 * JsonMD5HashGenerator singleton before the file is written, and the summary is written to
 * resource_hash.txt after the last workbook.
 */
package com.milevo;

import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelToJSON {
    private static final String AUTO_GEN_MARKER = "!";
    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelToJSON.class);

    private Set<File> xlsFiles_ = Sets.newLinkedHashSet();

    /**
     * Stripped names of sheets already written. They are kept for the object's lifetime, so a
     * second work call on the same instance rejects those names as duplicates.
     */
    private Set<String> completedSheetNames_ = Sets.newLinkedHashSet();

    private boolean isEnabledHashFileGen_ = false;

    private StringFileDumper stringFileDumper_ = new StringFileDumper.DefaultImpl();

    public ExcelToJSON(boolean isHashGenerationEnable) {
        isEnabledHashFileGen_ = isHashGenerationEnable;
    }

    public void addSource(File f) {
        xlsFiles_.add(f);
    }

    public void work() throws Exception {
        for (File f : xlsFiles_) {
            XSSFWorkbook book = openWorkBook(f);
            LOGGER.info("- workbook({}) detected.", f.getName());
            dumpToJson(book);
        }

        // Written once, after all workbooks, so the overall digest covers every sheet in
        // processing order.
        if (isEnabledHashFileGen_) {
            stringFileDumper_.dump("resource_hash.txt", JsonMD5HashGenerator.getInstance().toJsonString());
        }
    }

    private void dumpToJson(XSSFWorkbook book) throws IOException, NoSuchAlgorithmException {
        try {
            for (Sheet sheet : book) {
                if (!sheet.getSheetName().startsWith(AUTO_GEN_MARKER)) {
                    continue;
                }

                // replace removes every "!", not just the leading one, so "!a!b" becomes "ab".
                String sheetName = sheet.getSheetName().replace(AUTO_GEN_MARKER, "");

                if (completedSheetNames_.contains(sheetName)) {
                    throw new RuntimeException(String.format("'%s' duplicated!!!!", sheetName));
                } else {
                    LOGGER.info("-- sheet({})", sheetName);
                    completedSheetNames_.add(sheetName);
                }

                String jsonString = makeJsonStringFromSheet(sheet);

                if (isEnabledHashFileGen_) {
                    JsonMD5HashGenerator.getInstance().putAndStoreMD5hash(sheetName, jsonString);
                }

                stringFileDumper_.dump(sheetName + ".json", jsonString);
            }
        } finally {
            book.close();
        }
    }

    private String makeJsonStringFromSheet(Sheet sheet) throws IOException {
        XLSJSONScheme scheme = new XLSJSONSchemeParser(sheet).parseAndGetScheme();
        return new XLSJSONGenerator(scheme).generate();
    }

    private XSSFWorkbook openWorkBook(File excelFile) throws IOException {
        try (FileInputStream fs = new FileInputStream(excelFile)) {
            return new XSSFWorkbook(fs);
        }
    }
}
