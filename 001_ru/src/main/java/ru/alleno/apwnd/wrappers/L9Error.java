package ru.alleno.apwnd.wrappers;

/**
 * Script engine error codes passed to native code by number.
 */
public enum L9Error {
    ERRMEMALLOC(1), /* Memory allocation error */
    ERRMODULECODE(2), /* Incorrect module code */
    ERRMODULEFILENAME(3), /* Failed to open module */
    ERRMODULESTREAM(4), /* Error reading module stream */
    ERRMODULENAME(5), /* Incorrect module name */
    ERRUNKNOWNCOMMAND(6), /* Unknown command type */
    ERRUNKNOWNTYPE(7),  /* UNKNOWN TYPE */
    ERRBADDSCR(8),     /* Incorrect Table description format*/
    ERRBADPARAMS(9),   /* Wrong number of function parameters */
    ERREXTERNSTR(10),   /* Incorrect format of external functions description */
    ERRMEMBERTYPE(11),  /* Incorrect type of member */
    ERRVARTYPE(12),     /* Incorrect data type */
    ERRCALLTYPE(13),    /* Invalid type of call */
    ERRSTRUCTTYPE(14),  /* Incorrect structure data type */
    ERRTYPEMISMATCH(15),/* Data types do not match */
    ERRSTACKSET(16),    /* Trying to assign a value to the stack when it is empty */
    ERRSTACKGET(17),    /* Trying to obtain a value from an empty stack */
    ERRSTACKPUSH(18),   /* Stack overflow during writing */
    ERRSTACKPOP(19),    /* Stack underflow */
    ERRDICTSTAT(20),    /* Incorrect exec script module identifier */
    ERRDICTDYN(21),     /* The number of objects exceeded the maximum */
    ERRSTATDICTID(22),  /* Incorrect static object from dictionary */
    ERRDYNDICTNAME(23), /* Invalid Names table */
    ERRDYNDICTID(24),   /* Incorrect dynamic object in the dictionary */
    ERRBADRETURN(25),   /* Value is missing */
    ERRBADTRYEND(26),   /* Incorrect exec script command */
    ERRDIVZERO(27),     /* Division by zero */
    ERRBADGETPARAMS(28),/* Incorrect real parameters within Get */
    ERRBADEVENTNAME(29),/* Incorrect event name */
    ERRCODENULLMODULE(30), /* Wrong number of script code in system dictionary */
    ERRWRITETOCONST(31), /* Writing to constant */
    ERRTYPESTRUCTALSODEF(32), /*Redefinition of structure */
    ERRCALLEXITMODULE(33),    /* Incorrect call in module exit event */
    ERRZOMBIUSE(34),          /* Attempt to access an object from a module that was closed */
    ERRKEYALSODEF(35),        /* Redefinition of button shortcuts */
    ERREVENTPROCALSODEF(36),  /* Redefinition of event name */
    ERRNAMEALSODEF(37),       /* Redefinition of constant name */
    ERROPERALSODEF(38),       /* Redefinition of operation */
    ERRBADLOADLIBRARY(39),    /* Can not load library DLL/SO */
    ERRBADFORMATLIBRARY(40),  /* Invalid file format */
    ERROLDKERNELFORLIBRARY(41),/* The wrong library version */
    ERRBADMODULEID(42),        /* Invalid module identifier */
    ERRMODULEALSOUNLOAD(43),    /* Unloading already unloaded module */
    ERRMODULEINEXECUTING(44),   /* Unloading the executable module */
    ERRBADKEY(45),              /* Incorrect key */
    ERRLIB(46),                 /* Libraries error */
    ERRLOADDATABASE(47),        /* Database Loading error */
    ERRDATABASEVERSION(48),     /* Database version is not supported */
    ERRASSIGNTOREADONLYPROPERTY(49),  /* Property is READONLY */
    ERRBADNUMERATOR(50),         /* Incorrect module number in function-handler */
    ERRCONTROLHASPARENT(51),     /* The control has a parent */
    ERRCOMMANDNOTSUPPORTED(52),  /* Command is not supported */
    ERRFILEDOESNOTEXIST(53),      /* File does not exist */
    ERRMODIFICATIONCOLLECTION(54); /* The collection has been changed during iteration */


    /**
     * These are the explicit codes 1 to 54. Native calls take this number, not ordinal(), so
     * reordering constants is harmless, but changing a number changes the meaning on the native
     * side.
     */
    private int _errorCode;

    /**
     * The codes are unique and contiguous. Any new constant needs the next free number, 55.
     */
    L9Error(int errorCode){
        _errorCode = errorCode;
    }

    /**
     * This is the value handed to throwL9Exeption. A null enum argument fails here with a
     * NullPointerException before anything is logged.
     */
    public int getErrorCode(){
        return _errorCode;
    }

}
