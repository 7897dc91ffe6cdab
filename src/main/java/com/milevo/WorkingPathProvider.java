package com.milevo;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The folder the tool works in: the current working directory. Workbooks are read from it and the
 * generated files are written into it.
 */
public class WorkingPathProvider {
    public static final Path CURRENT_PATH = Paths.get(System.getProperty("user.dir"));

    private WorkingPathProvider() {}
}
