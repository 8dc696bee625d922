/*
 * Checks AssemblyPack framing and UnAssemblyPack reassembly: frames built here are fed back in
 * pieces or with a bad byte through the shared UnAssemblyPack instance.
 */
package com.sunmi.android.elephant.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcrFrameTest {

    @Test
    public void frameIsStxLenDataEtxLrcAndSplitFramesReassemble() {
        // STX 02, LEN 0002 (decimal digits), "OK", ETX 03, LRC = 00^02^4F^4B^03 = 05
        String frame = AssemblyPack.assemblyData("OK");
        assertEquals("0200024F4B0305", frame);

        UnAssemblyPack unpack = UnAssemblyPack.getInstance();
        // A frame cut off after its length yields null and is held until the rest arrives.
        assertNull(unpack.checkDataComplete(ByteUtil.hexStr2Bytes("020002")));
        assertEquals("OK", ByteUtil.hexStr2Str(unpack.checkDataComplete(ByteUtil.hexStr2Bytes("4F4B0305"))));
    }

    @Test
    public void badLrcOrStxIsDroppedAndTheNextFrameStillDecodes() {
        UnAssemblyPack unpack = UnAssemblyPack.getInstance();
        // The LRC byte 06 does not match the expected 05, so the frame is dropped and null
        // returned.
        assertNull(unpack.checkDataComplete(ByteUtil.hexStr2Bytes("0200024F4B0306")));
        // A first byte of 05 instead of STX 02 is dropped too.
        assertNull(unpack.checkDataComplete(ByteUtil.hexStr2Bytes("0500024F4B0305")));
        // The instance is shared, so the good frame decoding shows the bad input left nothing
        // buffered.
        assertEquals("OK", ByteUtil.hexStr2Str(unpack.checkDataComplete(ByteUtil.hexStr2Bytes(AssemblyPack.assemblyData("OK")))));
    }
}
