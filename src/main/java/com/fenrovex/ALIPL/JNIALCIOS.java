package com.fenrovex.ALIPL;

/**
* @class JNIALCIOS
*
 * Android library for image processing
 *
*/
class JNIALCIOS {
//- Load native library ---------------------------------------------
    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, the
        // class fails to initialize and every later ALIPLParse construction throws.
        System.loadLibrary("ALCIOS");
    }

//- JNI Public methods ----------------------------------------------

//- (ALCIOS_API) - StartLCIOS - Start LCIOS function -
    // Return value: 0 if successful, positive integer if unsuccessful.
    //               Same as the error codes returned by each API
    public native int StartLCIOS();

//- (ALCIOS_API) - EndLCIOS - End LCIOS function -
    // Return value: 0 if successful, positive integer if unsuccessful.
    //               Same as the error codes returned by each API
    public native int EndLCIOS();

//- (ALCIOS_API) - GetImagePropertiesForALIPL - Obtain Exif information to be used for ALIPL -
//- Arguments: strFileName - File path to be obtained; null otherwise
//             buMovieBuf - Byte buffer to be obtained; null otherwise
//             fileSize - Size of the data to be parsed
//             aliplexif - Member variables of the aliplExif class where the obtained value is to be set up
//             return - 0 if successful, positive integer if unsuccessful. Same as the error codes of ALCIOS error definition
    public native int GetImagePropertiesForALIPL(String strFileName,
                     byte[] buMovieBuf, long fileSize, ALIPLExifData aliplexif);
}
