/*
 * Finds storage roots by reading /proc/mounts and the platform's default external storage path. It
 * then returns an app files folder under Android/data for each root, creating the folder when
 * missing. getStorageList builds the ordered root list and getExternalFilesDirs turns it into
 * folder paths, keeping only folders that exist or could be made.
 */
package ru.alleno.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class ExternalStorageHelper {

    /**
     * Whenever the default external path is included it sits at index 0; other volumes follow in
     * mount-table order.
     */
    private static List<String> getStorageList() {
        List<String> list = new ArrayList<>();
        String def_path = Environment.getExternalStorageDirectory().getPath();
        String def_path_state = Environment.getExternalStorageState();
        // Mounted or mounted read-only counts as available; this only matters when the mount table
        // does not list the default path.
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED) || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        BufferedReader buf_reader = null;
        try {
            HashSet<String> paths = new HashSet<>();
            // If /proc/mounts cannot be opened, the exception is printed and the list comes back
            // empty, without even the default path, because the step that adds it is skipped.
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = buf_reader.readLine()) != null) {
                // Only lines naming vfat or /mnt are examined, split on spaces into device, mount
                // point, file system and options, e.g. "/dev/block/vold/x /mnt/sdcard2 vfat rw 0
                // 0".
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken(); //device
                    String mount_point = tokens.nextToken(); //mount point
                    // A mount point already accepted is skipped, so a volume listed twice appears
                    // once.
                    if (paths.contains(mount_point)) {
                        continue;
                    }
                    unused = tokens.nextToken(); //file system
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags

                    // A line whose mount point equals the default path puts that path first,
                    // whatever its mount state.
                    if (mount_point.equals(def_path)) {
                        paths.add(def_path);
                        list.add(0, new String(def_path));
                    } else if (line.contains("/dev/block/vold")) {
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")) {
                            paths.add(mount_point);
                            list.add(new String(mount_point));
                        }
                    }
                }
            }

            if (!paths.contains(def_path) && def_path_available) {
                list.add(0, new String(def_path));
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException ex) {
                }
            }
        }

        return list;
    }

    /**
     * Keeps the order of getStorageList; a root whose folder neither exists nor can be made by
     * mkdirs is dropped, so the array can be shorter than the root list or empty.
     */
    public static String[] getExternalFilesDirs() {
        List<String> storageList = getStorageList();
        ArrayList<String> appDirs = new ArrayList<>();

        for (String path : storageList) {
            File storagePath = new File(path);

            File appDir = new File(storagePath, "/Android/data/ru.alleno.agentp2/files");
            boolean addToList = false;
            if (!appDir.exists()) {
                if (appDir.mkdirs())
                    addToList = true;
            } else {
                addToList = true;
            }

            if (addToList) {
                appDirs.add(appDir.getAbsolutePath());
            }
        }

        String[] result = new String[appDirs.size()];
        appDirs.toArray(result);
        return result;
    }
}
