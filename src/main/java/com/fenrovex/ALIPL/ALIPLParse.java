package com.fenrovex.ALIPL;

import java.io.File;

/**
* @class ALIPLParse
*
 * Android library for image processing
 *
* Class that parses data. 
 *
 * 
*/
class ALIPLParse implements IALIPLParser {
//- Constructor methods ----------------------------------------------
    /**
     * Constructor. 
     */
    public ALIPLParse() {
        // First use of JNIALCIOS runs its static loadLibrary; a missing native library surfaces
        // here as UnsatisfiedLinkError.
        m_jniALCIOS = new JNIALCIOS();
    }

//- Public methods ---------------------------------------------------
    /**
    * Initialize function
    *
     * @return ALIPLError object. 
    */
    public ALIPLError Initialize() {
        ALIPLError err = new ALIPLError();            // ALIPLError
        // Start LCIOS
        int res = m_jniALCIOS.StartLCIOS();
        // On success err is returned as constructed; only a non-zero native result sets an error.
        if (res != 0) {
            // Operation end
            ChangeALIPLErrorFromALCIOS(err, res);
        }
        return err;
    }

    /**
    * Use ALCIOS to parse .raw, .jpg, .avi, .thm, and .thm.avi file.
     *
     * @param byData [in] Byte code to be parsed
     * @param iExifData [out] Interface that stores the parsed data
     * @param fileSize [in] Size of the data to be parsed
     *
     * @return An ALIPLError object.
     *
    */
    public ALIPLError ParseByALCIOS(byte[] byData,
                                    IALIPLExifData[] iExifData,
                                    long fileSize) {
        ALIPLError err = new ALIPLError();                        // ALIPLError
        ALIPLExifData aliplExifData = new ALIPLExifData();        // ALIPLExifData

        // Rejected before the native call. fileSize is passed through as given and is not compared
        // with byData.length here.
        if ((byData == null) || (byData.length == 0) ) {
            err.SetError(carpErrorEnum.ALIPL, carpErrorEnum.INVALID_PARAMETER);
            
            return err;
        }

        // Obtain properties of still image file using LCOIS
        int alciosRes = m_jniALCIOS.GetImagePropertiesForALIPL(null, byData, fileSize, aliplExifData);
        if (alciosRes != 0) {
            // Operation end
            ChangeALIPLErrorFromALCIOS(err, alciosRes);
        }
        else {
            // The out slot is written only on success; on error it keeps its old content.
            iExifData[0] = aliplExifData;
        }

        return err;
    }

    /**
    * Use ALCIOS to parse file of the specified full path. 
     *
     * @param strFilePath [in] File path name to parse
     * @param iExifData [out] Interface that stores the parsed data
     *
     * @return An ALIPLError object.
     *
    */
    public ALIPLError ParseByALCIOSFromFullPath(String strFilePath,
                                                IALIPLExifData[] iExifData) {
        // Initialize ALIPLError object.
        ALIPLError err = new ALIPLError();                // ALIPLError

        // Open a specified file.
        File file = new File(strFilePath);                // FileStream

        // Initialize ExifData object.
        ALIPLExifData aliplExifData
            = new ALIPLExifData();    // ALIPLExifData

        // Ensure file existence
        if (file.exists() == false) {
            // File not detected.
            err.SetError(carpErrorEnum.ALIPL,
                         carpErrorEnum.INVALID_PARAMETER);
            // A null strFilePath throws NullPointerException earlier, in the File constructor,
            // instead of returning INVALID_PARAMETER.
            return err;
        }

        // Obtain file size.
        long fileSize = file.length();

        // Obtain properties of still image file using LCOIS
        int alciosRes
            = m_jniALCIOS.GetImagePropertiesForALIPL(
                strFilePath, null, fileSize, aliplExifData);
        // The buffer argument was null, so the native side reads the file by path; fileSize came
        // from File.length().
        if (alciosRes != 0) {
            // Operation end 
            ChangeALIPLErrorFromALCIOS(err, alciosRes);
        }
        else { //! Exif Information acquisition has succeeded.
            // Return the obtained Exif data.
            iExifData[0] = aliplExifData;
        }

        return err;
    }

//- Private methods --------------------------------------------------
    /**
    * Convert ALCIOS error into ALIPL error.
     *
     * @param aliplErr [in] [out] ALIPL error object
     * @param alciosErr [in] ALCOS error code
     *
    */
    private void ChangeALIPLErrorFromALCIOS(ALIPLError aliplErr,
                                            int alciosErr) {
        // Only codes 4, 6, 11 and 12 have their own mapping. Any other value, including 0, becomes
        // INTERNAL_ERROR, so callers invoke this only for non-zero results. The component is
        // always ALIPL.
        switch (alciosErr) {
        case 4:
            aliplErr.SetError(carpErrorEnum.ALIPL, carpErrorEnum.INVALID_PARAMETER);
            break;

        case 6:
            aliplErr.SetError(carpErrorEnum.ALIPL, carpErrorEnum.INSUFFICIENT_BUFFER);
            break;

        case 11:
            aliplErr.SetError(carpErrorEnum.ALIPL, carpErrorEnum.NOT_SUPPORTED);
            break;

        case 12:
            aliplErr.SetError(carpErrorEnum.ALIPL, carpErrorEnum.INCOMPATIBLE_VERSION);
            break;

        default:
            aliplErr.SetError(carpErrorEnum.ALIPL, carpErrorEnum.INTERNAL_ERROR);
            break;
        }
    }

//- Member variables -------------------------------------------------
    //! Object for JNI (to call ALCIOS functions from Java)
    private JNIALCIOS m_jniALCIOS;
}
