/*
 * Declares native encoding methods implemented in the "softenc" library, which the static block
 * loads when the class is first initialized. @Keep stops code shrinking from removing or renaming
 * them.
 */
package com.belnenex.x264.encoder;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

public class X264Enc {
    private final String libraryName;

    /**
     * Load the library. If it's already loaded, this does nothing.
     */
    static {
        System.loadLibrary ("softenc") ;
    }



    public X264Enc(){
        libraryName = "softenc";
    }

    @Keep
    public native byte[] encoderH264(ByteBuffer input,int length);

    @Keep
    public native void initX264Encode(int width, int height, int fps,int bitRate);

    @Keep
    public native void closeX264Encode();

}
