package com.fenrovex.ALIPL;

/**
* @class ALIPLError
*
 * Android library for image processing
 *
 * Error object returned by the ALIPL calls. The code holds the component in bits 16-23 and the
 * error in bits 0-15 (see carpErrorEnum); 0 means no error.
 *
*/
public class ALIPLError {
    /**
     * Constructor. No error is set.
     */
    public ALIPLError() {
    }

    /**
     * This method returns whether an error is set.
     *
     * @return true if an error is set.
     */
    public boolean IsError() {
        return m_errorCode != 0;
    }

    /**
     * This method sets the error.
     *
     * @param component [in] Component ID
     * @param error [in] Error ID
     */
    void SetError(byte component, short error) {
        m_errorCode = ((component << 16) & carpErrorEnum.COMPONENTID) | (error & carpErrorEnum.ERRORID);
    }

//- Member variables -------------------------------------------------
    //! Combined error code
    int m_errorCode;
}
