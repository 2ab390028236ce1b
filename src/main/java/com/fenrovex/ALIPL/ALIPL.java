package com.fenrovex.ALIPL;

/**
* @class ALIPL
*
 * Android library for image processing
 *
 * ALIPL factory class
 * This class is used for obtaining from the class that implement I/F.
 * 
 * 
*/
public final class ALIPL {
    /**
    * This method initializes ALIPL. 
    * This method shall  be called first among the ALIPL processes.
     * 
    */
    public static void Initialize() {
    }

    /**
     * This method ends the operation.
     */
    public static void Uninitialize() {
    }

    /**
    * This method initializes the IALIPLParser interface.
     *
     * @param iALIPLParser [out] ALIPLParse interface
     *
     * @return An ALIPLError object. Call the IsError() method to check for any errors.
     *
    */
    public static ALIPLError GetIParse(IALIPLParser[] iALIPLParser) {
        // Initialize ALIPLParse object.
        ALIPLParse aliplParse = new ALIPLParse();        // ALIPLParse
        // Each call builds a fresh parser, and its Initialize() starts the native library again.
        ALIPLError Err = aliplParse.Initialize();        // ALIPLError
        if (Err.IsError() == false) {
            // The out slot is written only on success; on error it keeps its old content. The
            // array needs at least one element.
            iALIPLParser[0] = aliplParse;                // IALIPLParser
        }
        return Err;
    }

}
