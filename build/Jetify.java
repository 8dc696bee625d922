/*
 * Collects the command-line arguments two at a time into input-to-output archive mappings, then
 * runs the Jetifier processor once over all of them with its default bundled configuration.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the build (build/android.sh): rewrites libraries built on the old Android support library to
 * androidx, as an Android build's Jetifier does. Arguments: pairs of input and output archives.
 */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new LinkedHashSet<>();
        // The test i + 1 < args.length stops before a lone final argument: with five arguments,
        // pairs (0,1) and (2,3) are mapped and the fifth is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        processor.transform2(files, true, false);
    }
}
