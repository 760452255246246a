package com.sap.mw.rfc.engine;

/** Lists of corepC table IDs **/
public abstract class RFCID {

        /**
         * Every ID fits in an unsigned 16-bit value. The values are fixed codes, so renumbering
         * one changes which corepC entry it names. Each value must stay unique in this list.
         */
        public static final int NotUsed = 0;
        public static final int Up = 1;
        /** internal: hostname from the host system **/
        public static final int HostNameOld = 2;
        public static final int SystemId = 3;
        public static final int CallerDestOld = 4;
        /** internal: Display name for the target GUI **/
        public static final int XDisplay = 5;
        public static final int Destination = 6;
        /** Carries the own IP address. */
        public static final int IpAddress = 7;
        public static final int CDestination = 8;
        public static final int CUserId = 9;
        public static final int CClient = 10;
        public static final int CSapRel = 11;
        /** Transaction ID **/
        public static final int TransactionId = 12;
        public static final int CDomain = 13;
        /** The desired client number (e.g. for TLogon) **/
        public static final int R3CClient = 14;
        public static final int UserSID = 15;
        /**
         * 16 has no constant, so OwnType follows SystemId's block at 17.
         */
        public static final int OwnType = 17;
        public static final int OwnRel = 18;
        public static final int KernelRel = 19;
        /** Best codepage for external use **/
        public static final int BestExtCP = 20;
        /** Best codepage for other Frontends**/
        public static final int BestFrontCP = 21;
        /** Best codepage for Windows Frontend **/
        public static final int BestGuiCP = 22;
        public static final int WanConn = 23;

        /**
         * This group starts at 257 = 0x0101. The next block opens at 273 = 0x0111 and runs to 307
         * = 0x0133.
         */
        public static final int Header = 257;
        public static final int FunctionName = 258;
        public static final int Protocol = 259;
        public static final int TermIoData = 260;
        public static final int ThUserKey = 261;
        public static final int UnicodeHeader = 262;

        public static final int UserId = 273;
        public static final int PassWord = 274;
        public static final int Auth = 275;
        /** client number set by user (AM_CLIENT_ID)**/
        public static final int Client = 276;
        public static final int Language = 277;
        /** RFC authentication key (AM_AUTH_KEY)**/
        public static final int AuthKey = 278;
        /** Scrambled (local) PASSWORD **/
        public static final int ScramblePW = 279;
        /** RFC Ticket **/
        public static final int Ticket = 280;
        /** client number derived from userid (AM_WHOAMI)**/
        public static final int WhoAmI = 281;
        /** Scrambled RFC Ticket **/
        public static final int ScrTicket = 288;
        /** SSO Logon**/
        public static final int SingleLogin = 289;
        /** Time stamp for ticket authentication **/
        public static final int TicketStamp = 290;
        public static final int Information = 291;
        public static final int EnqueueKey = 293;
        public static final int PwState = 294;
        public static final int ThUserKeyExt = 295;
        /**
         * A number used internally by thlib. It is used as identifier
         * of a gui to identify own chain elements from other chain elements
         * that may have the same th user key.
         */
        public static final int ThClientId = 296;
        /**
          * Alias user ID of the caller.
          */
        public static final int AliasUserID = 297;

        public static final int ProgramName = 304;
        /**
         * Extended version of ThClientId where an individual id
         * can be selected.
         */
        public static final int ThClientIdEx = 305;
        public static final int LogonOptions = 306;
        /**
          * This is a byte array, which is interpreted by mdmp as a codepage list.
          * The codepage list is the negotiated list of possible char codes
          * between 2 communication partners.
          * Charcodes are represented by their decimal numbers.
          */
        public static final int MdmpCpList = 307;

        /**
         * Field entries sit at 0x02xx, from 512 = 0x0200 to 527 = 0x020F.
         */
        public static final int FieldInOut = 512;
        public static final int FieldName = 513;
        public static final int FieldValue = 515;
        public static final int FieldValueScr = 516;
        public static final int FieldIsSupl = 517;
        public static final int FieldPos = 526;
        public static final int FieldNameW = 527;

        /**
         * Table entries sit at 0x03xx, from 768 = 0x0300 to 784 = 0x0310, with DeltaTurnOff at 823
         * = 0x0337.
         */
        public static final int TableObject = 768;
        public static final int TableName = 769;
        public static final int TableInfo = 770;
        public static final int TableContent = 771;
        public static final int TableCompr = 772;
        public static final int TableContLZ = 773;
        public static final int TableEndLZ = 774;
        public static final int TablePos = 782;
        public static final int TableNameW = 783;
        public static final int TableUsedLen = 784;
        public static final int DeltaTurnOff = 823;
        /**
         * 1025 = 0x0401 opens this block. SystMsgv1 to SystMsgno run from 1041 to 1047, which is
         * 0x0411 to 0x0417.
         */
        public static final int Exception = 1025;
        public static final int ErrorMessage = 1026;
        public static final int SnapDump = 1027;
        public static final int T100Key = 1028;
        public static final int SystMsgv1 = 1041;
        public static final int SystMsgv2 = 1042;
        public static final int SystMsgv3 = 1043;
        public static final int SystMsgv4 = 1044;
        public static final int SystMsgid = 1045;
        public static final int SystMsgty = 1046;
        public static final int SystMsgno = 1047;

        /**
         * 0x05xx block, from 1280 = 0x0500 to 1300 = 0x0514.
         */
        public static final int Standard = 1280;
        public static final int SessionInfo = 1281;
        public static final int CallBack = 1282;
        public static final int DebugStop = 1283;
        public static final int ARFC_Agent = 1284;
        public static final int ARFC_Agent_Off = 1299;
        public static final int Uuid = 1300;

        /**
         * 1648 = 0x0670 up to 1652 = 0x0674.
         */
        public static final int Sso2Logon = 1648;
        public static final int Sso2 = 1649;
        public static final int X509Cert = 1650;
        public static final int ExtIdData = 1651;
        public static final int ExtIdType = 1652;

        /**
         * 15361 = 0x3C01. XMLFlag, 15615 = 0x3CFF, is the highest value in this block.
         */
        public static final int XMLGetDTD = 15361;
        public static final int XMLParameter = 15362;
        public static final int XMLFuncCall = 15363;
        public static final int XMLFuncCallCont = 15364;
        public static final int XMLData = 15365;
        public static final int XMLComprData = 15366;
        public static final int XMLFlag = 15615;
        /**
         * 65535 = 0xFFFF, the largest unsigned 16-bit value.
         */
        public static final int End = 65535;
}
