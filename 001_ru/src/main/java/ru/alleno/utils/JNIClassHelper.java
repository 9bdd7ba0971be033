/*
 * Loads a fixed list of application, Apache HTTP, JSON, Java and Android classes by name, and
 * reads the first header of an HTTP response. Both methods print any exception and keep going
 * instead of passing it to the caller.
 */
package ru.alleno.utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class JNIClassHelper {

    public static void loadClasses() {
        String classPathes[] = {
                "ru.alleno.agentp2.AgentP2",
                "ru.alleno.utils.ConfigurationHelper",
                "ru.alleno.utils.ConfigurationInfo",
                "ru.alleno.utils.FileHelper",
                "ru.alleno.utils.DevInfo",
                "ru.alleno.agentp2.MdmService",
                "org.apache.http.HttpResponse",
                "org.apache.http.entity.StringEntity",
                "org.apache.http.StatusLine",
                "org.apache.http.HttpEntity",
                "org.apache.http.client.methods.HttpGet",
                "org.apache.http.Header",
                "org.apache.http.impl.client.DefaultHttpClient",
                "org.json.JSONArray",
                "java.io.File",
                "java.io.InputStream",
                "java.io.ByteArrayOutputStream",
                "java.lang.String",
                "java.lang.System",
                "java.math.BigInteger",
                "java.util.Date",
                "android.util.Base64",
                "android.content.ContextWrapper",
                "android.content.res.Resources"
        };

        // Class.forName loads and initialises each class through this class's loader. A name that
        // cannot be found is printed and skipped, so the remaining classes still load.
        for (String classPath : classPathes) {
            try {
                Class.forName(classPath);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the response has no header of that name, and also when the lookup throws,
     * because the exception is printed and swallowed.
     */
    public static Header getFirstHeader(HttpResponse response, String headerName) {
        Header header = null;
        try {
            header = response.getFirstHeader(headerName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header;
    }
}
