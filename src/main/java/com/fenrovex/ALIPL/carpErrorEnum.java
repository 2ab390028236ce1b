/*
 * Holds the byte, short and int constants used to build ALIPL error results. ALIPLParse passes the
 * ALIPL component ID together with an error ID, such as INVALID_PARAMETER or INTERNAL_ERROR, to
 * ALIPLError.SetError. The component IDs are bytes, most error IDs are shorts, and COMPONENTID and
 * ERRORID are int masks over a combined code. The class holds constants only and keeps no state.
 */
package com.fenrovex.ALIPL;

//-----------------------------------------------------------------------------
// constants of defined CARP
//

final class carpErrorEnum {
//- Const variables --------------------------------------------------
    static final byte    NONE 			= 0x00;
	
	/**
	 * The two masks do not overlap. For a code laid out as their comments describe, such as
	 * 0x00690021, this mask gives 0x00690000 and ERRORID gives 0x0021.
	 */
	static final int	COMPONENTID 	= 0x00FF0000;	// bit16 - bit23（Component ID）
	static final int	ERRORID 		= 0x0000FFFF;	// bit0 - bit15（Error ID）

    //-------------------------------------------------------------------------
    // Common
    //

    static final short   OK                       = 0x0000;

    /**
     * ParseByALCIOS and ParseByALCIOSFromFullPath report INTERNAL_ERROR for any ALCIOS result that
     * ChangeALIPLErrorFromALCIOS does not map, and INCOMPATIBLE_VERSION for result 12.
     */
    static final short   UNIMPLEMENTED            = 0x0001;
    static final short   INTERNAL_ERROR           = 0x0002;
    static final short   MEM_ALLOC_FAILED         = 0x0003;
    static final short   MEM_FREE_FAILED          = 0x0004;
    static final short   OPERATION_CANCELLED      = 0x0005;
    static final short   INCOMPATIBLE_VERSION     = 0x0006;

    /**
     * ChangeALIPLErrorFromALCIOS maps ALCIOS result 11 to NOT_SUPPORTED.
     */
    static final short   NOT_SUPPORTED            = 0x0007;
    static final short   PROTECTION_VIOLATION     = 0x0009;

    static final short   MISSING_SUBCOMPONENT     = 0x000A;
    static final short   SELECTION_UNAVAILABLE    = 0x000B;
    /**
     * The common IDs are not declared in numeric order: UNEXPECTED_EXCEPTION takes 0x0008, between
     * NOT_SUPPORTED and PROTECTION_VIOLATION. Check the values, not the order of the lines, before
     * adding an ID.
     */
    static final short   UNEXPECTED_EXCEPTION     = 0x0008;

    //! Illegal call-order error
    //!: Returned when a function is called at an illegal timing in relation
    //!     to other function.
    static final short   INVALID_FN_CALL          = 0x0061;

    //! Wait time-out error
    //!: Returned when a function has waited for the completion
    //!     of certain processing and has timed out.
    static final short   WAIT_TIMEOUT_ERROR       = 0x0062;

    //! Insufficient buffer size.
    static final short   INSUFFICIENT_BUFFER      = 0x0063;

    static final short   EVENT_CALLBACK_EXIST     = 0x0064;
    
    //-------------------------------------------------------------------------
    // Parameter
    //
    static final short    INVALID_PARAMETER       = 0x0021;
    /**
     * The parse methods return INVALID_PARAMETER for null or empty data, for a path that does not
     * exist, and for ALCIOS result 4.
     */
    static final short    INVALID_HANDLE          = 0x0022;

    //-------------------------------------------------------------------------
    // Component IDs
    //

    // System components
    static final byte    WINDOWS                  = 0x40;
    /**
     * Each byte component ID lies in 0x10–0x7F, so bit 7 is clear and widening it to int never
     * sign-extends.
     */
    static final byte    WIA_STI                  = 0x30;

    //-------------------------------------------------------------------------
    // Win32 Error Number
    //

    static final short   CARP4Win32Num            = -4096;

    /**
     * These values are negative so they stay apart from the positive error IDs, and all lie
     * between -4096 and -2291, inside the range of a short.
     */
    static final short   ERROR_ACCESS_DENIED            = -4091;
    static final short   ERROR_INVALID_DATA             = -4083;
    static final short   ERROR_SERVICE_SPECIFIC_ERROR   = -3030;
    static final short   ERROR_BAD_PATHNAME             = -3935;
    static final short   ERROR_DATATYPE_MISMATCH        = -2467;
    static final short   ERROR_DUP_NAME                 = -4044;
    static final short   ERROR_INVALID_INDEX            = -2683;
    static final short   ERROR_PROCESS_ABORTED          = -3029;
    static final short   ERROR_NOT_FOUND                = -2928;
    static final short   ERROR_UNSUPPORTED_TYPE         = -2466;
    static final short   ERROR_ALREADY_ASSIGNED         = -4011;
    static final short   ERROR_ALREADY_EXISTS           = -3913;
    static final short   ERROR_ALREADY_INITIALIZED      = -2849;
    static final short   ERROR_ALREADY_REGISTERED       = -2854;
    static final short   ERROR_CANNOT_MAKE              = -4014;
    static final short   ERROR_CONTINUE                 = -2850;
    static final short   ERROR_FUNCTION_NOT_CALLED      = -2470;	//!< Not initialized yet.
    static final short   ERROR_SERVICE_ALREADY_RUNNING  = -3040;
    static final short   ERROR_INVALID_ENVIRONMENT      = -2291;

//-----------------------------------------------------------------------------
// Component IDs
//

    // File-operations components
    static final byte    COMIF                    = 0x50;   // Communica-
                                                            //   tion
    static final byte    PTP                      = 0x10;   // PTP
    /**
     * The byte component IDs in this file are all distinct. Keep any new ID distinct from every
     * existing one, including those in the imaging group below.
     */
    static final byte    CSF                      = 0x67;   // Camera-status
                                                            //   management
    static final byte    DSF                      = 0x66;   // Distributed-
                                                            //   file
                                                            //   management
    static final byte    CALIB                    = 0x20;   // CALIB

    // Imaging components
    static final byte    ALIPL                    = 0x69;   // ALIPL
    static final byte    C3S                      = 0x64;   // Media conversion
    static final byte    C3SUtil                  = 0x65;
    static final byte    IPL                      = 0x62;   // IPL
    static final byte    LIPL                     = 0x68;   // LIPL

    /**
     * Together with the imaging IDs, these fill every value from 0x60 to 0x69.
     */
    static final byte    UNKNOWN                  = 0x60;
    static final byte    DAL                      = 0x61;
    static final byte    IEL                      = 0x63;

	/**
	 * APPLICATION is an int already placed in bits 16–19, so it passes unchanged through the
	 * COMPONENTID mask. The byte IDs hold their value in the low bits instead.
	 */
	static final int APPLICATION = 0x000F0000;
}
