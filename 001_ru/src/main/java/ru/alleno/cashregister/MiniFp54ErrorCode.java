/*
 * Names the error codes that the cash register driver reports through the native error callback,
 * each holding a fixed integer. MiniFp54Helper reports ConnectionError, CheckSumError,
 * ReadResponseError and TimeoutReading itself when the link or a reply fails. Any other number it
 * reports is taken unchanged from the device's negative reply and is never turned back into a
 * constant here. The codes are not contiguous, and they are written in a mix of decimal and hex.
 */
package ru.alleno.cashregister;

public enum MiniFp54ErrorCode {
    CommandCantBeRun(0x01),
    CommandHandleError(0x02),
    CommandIdLost(0x03),
    ToMuchData(0x04),
    ToFewData(0x05),
    GetDataError(0x06),
    WrongCommandId(0x07),
    UnableToExecuteCommand(0x08),
    /**
     * Written in decimal: 9 is 0x09, which fits between 0x08 and 0x0A.
     */
    ConnectionError(9),
    /**
     * 0x7d0, 0x7d1 and 0x7d2 are 2000, 2001 and 2002. MiniFp54Helper reports them when a checksum
     * check fails, a reply cannot be read or a read times out.
     */
    CheckSumError(0x7d0),
    ReadResponseError(0x7d1),
    TimeoutReading(0x7d2),
    InputError(0x0A),
    Z1Needed(0x0b),
    MrDisable(0x0c),
    OverflowCheckSum(0x0d),
    DisabledCommand(0x0e),
    PaymasterError(0x0f),
    NegativeSum(0x10),
    GoodQtyIsNegative(0x11),
    ShiftTimeExpired(0x12),
    InvalidPaymentType(0x13),
    BadPrice(0x14),
    InvParameter(0x15),
    GoodInCheck(0x16),
    GoodIsInvalid(0x17),
    InvalidBarcode(0x18),
    InvalidCode(0x1B),
    GoodsIsNotDevideable(0x1C),
    FiscalMemIsNearFull(0x1D),
    FiscalMemIsFull(0x1E),
    CrashOutMemIsFull(0x1F),
    DldOpExist(0x20),
    ClientCardNotValid(0x21),
    NoExchange(0x22),
    CmbPaymentDisabled(0x23),
    InvalidPaymaster(0x24),
    NotEnoughRoom(0x25),
    NoSpaceInEkl(0x26),
    NoSpaceInGdb(0x27),
    NoSpaceInEekl(0x28),
    GdbIsSet(0x29),
    GdbIsNotSet(0x2A),
    EcrIsBusy(0x2B),
    JrnlIsNotCleared(0x2C),
    InvalidPwd_error(0x2D),
    GdbSetInvalid(0x2E),
    PricePresent(0x2F),
    CancelDisabled(0x30),
    GoodIsSaleDisabled(0x31),
    FlashReadError(0x32),
    MfcNumInvalid(0x33),
    FlashWriteError(0x34),
    GoodUnableToDelete(0x36),
    FmNoData(0x37),
    TaxInsInvPwd(0x38),
    AdmInvPwd(0x39),
    OpInvPwd(0x3A),
    Ecr72hBlocked(0x3C),
    EcrAuthBlocked(0x3D),
    SamModuleError(0x43),
    DocsNotSent(0x44),
    DocsOutOfRange(0x45),
    NoPlate(0x46),
    No3v3Kb(0x47),
    ServiceDateExpired(0x4F),
    FiscalMemWriteError(0x50),
    EtcFail(0x51),
    HostDataError(0x52),
    RtcFail_2(0x53),
    ClientIndicatorError(0x56),
    HiVoltage(0x5B),
    LowVoltage(0x5C),
    CriticalVoltage(0x5D),
    HiTemperature(0x5F),
    LowTemperature(0x60),
    NoPapeer(0x61),
    /**
     * These are decimal: 200 to 209 are 0xC8 to 0xD1.
     */
    ImdmDeviceError(200),
    ImdmConnectError(201),
    CardNotValid(203),
    PayTermError(205),
    PayTermTransError(206),
    KkmErrOperCannotBeDone(207),
    KkmErrOperRefused(208),
    KkmErrOperInterrupted(209),
    ConfirmFormat(0xF1),
    SdIsAbsent(0xF2),
    SdCardDataIsFull(0xFE),
    /**
     * Codes above 0xFF do not fit in the single error byte of a Nac0 reply. Only the two-byte form
     * read from Nac1 replies can carry them, for example 0x0101 for this one.
     */
    IllegalFunctionCall(0x101),
    InvalidIdDev(0x102),
    InvalidIdSam(0x103),
    EnoughSamData(0x104),
    HardwareSamInitErr(0x105),
    HardwareSamErr(0x106),
    IdDevNotDefiend(0x107),
    SamNotPersonalized(0x108),
    IllegalRespFunction(0x109),
    IllegalFuncResult(0x10A),
    SyncSessionError(0x10B),
    MACSignError(0x10C),
    VkENCError(0x10D),
    ISO7816_NAD_Error(0x10E),
    ISO7816_PCB_Error(0x10F),
    ISO7816_LRC_Error(0x110),
    ISO7816_Size_Error(0x111),
    ISO7816_RvToError(0x112),
    ServerEXCError(0x113),
    VkMAC_Incompatible(0x114),
    SamPersonaliseError(0x120),
    SamPersonaliseError_1(0x221),
    RroPersonaliseError(0x121),
    RroPersonaliseError_1(0x222),
    DataTransmitError(0x122),
    DataTransmitError_1(0x223),
    U2TConnectToError(300),
    U2TGateConnectError(301),
    U2TConnectError(302),
    U2TDisconnectError(303),
    U2TGateExchangeError(304),
    U2TExchangeError(305),
    U2TChannelUnbindError(307),
    U2TUrlFormatError(308),
    CMD_802_FileSystemErrorNum(900),
    CMD_802_FileSizeErrorNum(901),
    CMD_802_TimeoutErrorNum(902),
    CMD_802_KsefIntegriyErrorNum(903);

    /**
     * Set once by the constructor and returned unchanged by getCode.
     */
    private int _code;
    private MiniFp54ErrorCode(int errCode){
        this._code = errCode;
    }

    /**
     * Returns the raw integer, which the helper passes straight to the native onError.
     */
    public int getCode(){
        return this._code;
    }

}
