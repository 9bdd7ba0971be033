// Stands in for the decoder SDK's licence file filter: accepts *.v2c files.
package com.quasavex.util;

import java.io.File;
import java.io.FilenameFilter;

public class LicenseFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".v2c");
    }
}
