package com.fenrovex.ALIPL;

/**
 * @interface 
*
 * Android library for image processing
 *
 * Interface for parsing data. 
 * 
 *
*/
public interface IALIPLParser {
//- Public methods ---------------------------------------------------
    /**
    * Use ALCIOS to parse .raw, .jpg, .avi, .thm, and .thm.avi file
     *
     * @param byData [in] Byte code to be parsed
     * @param iExifData [in] [out] Interface that stores the parsed data
     * @param fileSize [in] Size of the data to be parsed
     *
     * @return An Error object. Call the IsError() method to check for any errors.
     *
    */
    public ALIPLError ParseByALCIOS(byte[] byData,
                                    IALIPLExifData[] iExifData,
                                    long fileSize);

    /**
    * Use ALCIOS to parse file of the specified full -path
     *
     * @param strFilePath [in] File path name to parse
     * @param iExifData [out] Interface that stores the parsed data
     *
     * @return An Error object. Call the IsError() method to check for any errors.
     *
    */
    public ALIPLError ParseByALCIOSFromFullPath(
        String strFilePath,
        IALIPLExifData[] iExifData);
}
