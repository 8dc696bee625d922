package com.milelio.core.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxFileTest {

    @Test
    public void appPathResolvesInsideItsDirAndEscapeIsRefused() throws Exception {
        MaxFileUtils.init(RuntimeEnvironment.getApplication());
        File base = MaxFileDir.getBaseDir(MaxFileDir.APP);

        // Canonical paths are compared, so differing separators or dot segments cannot make the
        // same file look different.
        assertEquals(new File(base, "a/b.txt").getCanonicalPath(),
                MaxFileUtils.getFile("file://app/a/b.txt").getCanonicalPath());
        assertNull(MaxFileUtils.getFile("file://app/../../etc/passwd"));
    }
}
