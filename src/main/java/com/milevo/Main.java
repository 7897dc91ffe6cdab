/*
 * Command-line entry point: prints a license banner, collects the spreadsheet files in the current
 * working directory and runs ExcelToJSON over them. The hash report is enabled only when
 * --generate-hash is passed.
 */
package com.milevo;

import java.io.File;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelToJSON.class);

    /**
     * @param args We need flag of generate md5 hash (--generate-hash)
     */
    public static void main(String[] args) throws Exception {
        printsLicenseStringToConsole();

        String excelsPath = WorkingPathProvider.CURRENT_PATH.toString();

        LOGGER.info("search .xls* files on {}", excelsPath);
        File[] excelFiles = findXLSFilesFrom(excelsPath);

        // With nothing to convert, the program logs an error and exits with status 0.
        if ((excelFiles == null) || (excelFiles.length == 0)) {
            LOGGER.error("cannot found any xls file.");
            System.exit(0);
        }

        boolean isGenerateHashMD5 = containsGenerateHashArg(args);
        ExcelToJSON excels = new ExcelToJSON(isGenerateHashMD5);

        // Files are added in listFiles order, which sets the order in which workbooks are
        // processed and hashed.
        for (File f : excelFiles) {
            excels.addSource(f);
        }

        excels.work();
    }

    private static void printsLicenseStringToConsole() {
        String license = "";
        license += "\n";
        license += "Copyright (c) 2016, author@mail.example\n";
        license += "This program is licensed under a Creative Commons license:\n";
        license += "http://creativecommons.org/licenses/by/2.5/\n";
        license += "\n";
        System.out.println(license);
    }

    private static boolean containsGenerateHashArg(String[] args) {
        final String GEN_HASH_ARG = "--generate-hash";

        for (int i = 0; i < args.length; i++) {
            // The flag is matched ignoring case and at any position, so "--GENERATE-HASH" also
            // turns hashing on.
            if (args[i].equalsIgnoreCase(GEN_HASH_ARG)) {
                return true;
            }
        }
        return false;
    }

    private static File[] findXLSFilesFrom(String directory) {
        // Lists only the directory's immediate entries, not the contents of subdirectories.
        return Arrays.stream(new File(directory).listFiles()).filter(file -> {
            if (!file.isFile()) {
                return false;
            }

            String filename = file.getName();

            // Any name containing ".xls" passes, e.g. "a.xlsx" or "a.xls.bak"; names starting with
            // "~$" are left out.
            if ((filename.contains(".xls")) && !filename.startsWith("~$")) {
                LOGGER.info("{} detected", filename);
                return true;
            }

            return false;
        }).toArray(File[]::new);
    }
}
