// Local stand-in for the ffmpeg loader library: only the members this app calls.
// It is not the library itself. Runs the ffmpeg found on PATH as a child process.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class LoadJNI {

    private static final int TAIL = 2000; // chars of output kept for errors

    public LoadJNI() {
    }

    /** Runs args (args[0] = "ffmpeg") in workFolder; throws if the exit code is non-zero. */
    public void run(String[] args, String workFolder, Context ctx) throws Exception {
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("no command");
        }
        File dir = new File(workFolder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create work folder " + workFolder);
        }
        ProcessBuilder pb = new ProcessBuilder(args);
        pb.directory(dir);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        p.getOutputStream().close(); // no input
        StringBuilder out = new StringBuilder();
        Reader r = new InputStreamReader(p.getInputStream(), "UTF-8");
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) != -1) {
                out.append(buf, 0, n);
                if (out.length() > 2 * TAIL) {
                    out.delete(0, out.length() - TAIL);
                }
            }
        } finally {
            r.close();
        }
        int code = p.waitFor();
        if (code != 0) {
            String tail = out.length() > TAIL ? out.substring(out.length() - TAIL) : out.toString();
            throw new IOException(args[0] + " exited with code " + code + ":\n" + tail);
        }
    }
}
