/*
 * Reads a classpath resource, located through Guava's Resources, into one string line by line,
 * using the platform default charset when charset is null.
 */
package com.milelio.shad.engine.seadragon.utils;

import com.google.common.io.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

public class ResourceUtil {
    public static String readStr(String name, Charset charset) {
        // Guava throws IllegalArgumentException when the resource is missing, before any reading
        // starts.
        URL url = Resources.getResource(name);

        StringBuilder builder = new StringBuilder();

        try (InputStream in = url.openStream()) {
            if (in == null) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(
                    charset == null ? new InputStreamReader(in) : new InputStreamReader(in, charset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    // Every line, including the last, ends with a single \n, so "a\r\nb" reads as
                    // "a\nb\n".
                    builder.append("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // on a read error the lines read so far are returned
        return builder.toString();
    }
}
