/*
 * Holds integer identifier constants sorted by kind into nested groups: array, color, drawable,
 * id, layout, menu, string and style, plus an empty attr. The class has no logic, and no value is
 * computed at run time. Every value starts with the byte 0x7f. The next byte is fixed for each
 * group: 0x02 drawable, 0x03 layout, 0x04 array, 0x05 color, 0x06 string, 0x07 style, 0x08 menu
 * and 0x09 id. The low 16 bits count up from zero within the group. Because of this split, no two
 * fields anywhere in the class share a value, even where a simple name such as main, darkness or
 * menu_exit appears in more than one group.
 */
package com.lvrenyang.myprinter;

/**
 * Every field is public static final int with a literal initializer, which makes it a compile-time
 * constant that Java copies into each class that references it. After changing a number here,
 * every class that uses it must be recompiled, or it keeps the old value. The same property lets
 * these fields serve as case labels in a switch.
 */
public final class Normal
{
	/**
	 * Has no members, so no value in the 0x7f01 block is defined anywhere in the class, and code
	 * cannot name any Normal.attr field.
	 */
	public static final class attr
    {
    }
	/**
	 * Nineteen constants run without gaps and in listing order from 0x7f040000 (darkness) to
	 * 0x7f040012 (savebookmarks). The next free value is 0x7f040013, and a value of 0x7f050000 or
	 * above would collide with the color group.
	 */
	public static final class array
    {
        /**浓度*/
        public static final int darkness=0x7f040000;
        /**字体*/
        public static final int fontsize=0x7f040001;
        /**文字对齐方式*/
        public static final int textalign=0x7f040002;
        /**缩放倍数*/
        public static final int scaletimes_width=0x7f040003;
        /**缩放倍数*/
        public static final int scaletimes_height=0x7f040004;
        /**缩放倍数 Max 2*/
        public static final int scaletimes_width_max2=0x7f040005;
        /**缩放倍数 Max 2*/
        public static final int scaletimes_height_max2=0x7f040006;
        /**测试条码*/
        public static final int barcodestr=0x7f040007;
        /**条码打印方式*/
        public static final int barcodetype=0x7f040008;
        /**条码打印起始横坐标*/
        public static final int barcodestartorgx=0x7f040009;
        /**条码宽度倍数*/
        public static final int barcodewidth=0x7f04000a;
        /**条码高度*/
        public static final int barcodeheight=0x7f04000b;
        /**文字字体*/
        public static final int barcodefonttype=0x7f04000c;
        /**文字位置*/
        public static final int barcodefontposition=0x7f04000d;
        /**打印方式*/
        public static final int qrcodetype=0x7f04000e;
        /**条码宽度倍数*/
        public static final int qrcodewidth=0x7f04000f;
        /**打印起始横坐标*/
        public static final int qrcodestartorgx=0x7f040010;
        /**纠错等级*/
        public static final int errorcorrectionlevel=0x7f040011;
        /**保存书签*/
        public static final int savebookmarks=0x7f040012;
    }
    /**
     * Holds 146 constants from 0x7f050000 (white) to 0x7f050091 (black), with no gaps and in
     * listing order. Each value is simply one more than the field before it, for example ivory =
     * white + 1. This holds only because of the literals, so renumbering one entry in the middle
     * breaks any arithmetic that relies on it, while lookups by field name keep working.
     */
    public static final class color
    {
        public static final int white=0x7f050000;
        public static final int ivory=0x7f050001;
        public static final int lightyellow=0x7f050002;
        public static final int yellow=0x7f050003;
        public static final int snow=0x7f050004;
        public static final int floralwhite=0x7f050005;
        public static final int lemonchiffon=0x7f050006;
        public static final int cornsilk=0x7f050007;
        /**
         * Java field names are case-sensitive, and this one mixes case, so it can be reached only
         * as seaShell, unlike the all-lowercase names around it.
         */
        public static final int seaShell=0x7f050008;
        public static final int lavenderblush=0x7f050009;
        public static final int papayawhip=0x7f05000a;
        public static final int blanchedalmond=0x7f05000b;
        public static final int mistyrose=0x7f05000c;
        public static final int bisque=0x7f05000d;
        public static final int moccasin=0x7f05000e;
        public static final int navajowhite=0x7f05000f;
        public static final int peachpuff=0x7f050010;
        public static final int gold=0x7f050011;
        public static final int pink=0x7f050012;
        public static final int lightpink=0x7f050013;
        public static final int orange=0x7f050014;
        public static final int lightsalmon=0x7f050015;
        public static final int darkorange=0x7f050016;
        public static final int coral=0x7f050017;
        public static final int hotpink=0x7f050018;
        public static final int tomato=0x7f050019;
        public static final int orangered=0x7f05001a;
        public static final int deeppink=0x7f05001b;
        /**
         * fuchsia (0x7f05001c) and magenta (0x7f05001d) are distinct values, so comparing one
         * against the other gives false. The same holds for aqua and cyan further down.
         */
        public static final int fuchsia=0x7f05001c;
        public static final int magenta=0x7f05001d;
        public static final int red=0x7f05001e;
        public static final int oldlace=0x7f05001f;
        public static final int lightgoldenrodyellow=0x7f050020;
        public static final int linen=0x7f050021;
        public static final int antiquewhite=0x7f050022;
        public static final int salmon=0x7f050023;
        public static final int ghostwhite=0x7f050024;
        public static final int mintcream=0x7f050025;
        public static final int whitesmoke=0x7f050026;
        public static final int beige=0x7f050027;
        public static final int wheat=0x7f050028;
        public static final int sandybrown=0x7f050029;
        public static final int azure=0x7f05002a;
        public static final int honeydew=0x7f05002b;
        public static final int aliceblue=0x7f05002c;
        public static final int khaki=0x7f05002d;
        public static final int lightcoral=0x7f05002e;
        public static final int palegoldenrod=0x7f05002f;
        public static final int violet=0x7f050030;
        public static final int darksalmon=0x7f050031;
        public static final int lavender=0x7f050032;
        public static final int lightcyan=0x7f050033;
        public static final int burlywood=0x7f050034;
        public static final int plum=0x7f050035;
        public static final int gainsboro=0x7f050036;
        public static final int crimson=0x7f050037;
        public static final int palevioletred=0x7f050038;
        public static final int goldenrod=0x7f050039;
        public static final int orchid=0x7f05003a;
        public static final int thistle=0x7f05003b;
        /**
         * Both spellings exist as separate constants with adjacent values (0x7f05003c and
         * 0x7f05003d), so an equality test between lightgray and lightgrey is false. Every
         * gray/grey pair in this group works the same way, including darkgray and darkgrey, gray
         * and grey, slategray and slategrey, and dimgray and dimgrey.
         */
        public static final int lightgray=0x7f05003c;
        public static final int lightgrey=0x7f05003d;
        public static final int tan=0x7f05003e;
        public static final int chocolate=0x7f05003f;
        public static final int peru=0x7f050040;
        public static final int indianred=0x7f050041;
        public static final int mediumvioletred=0x7f050042;
        public static final int silver=0x7f050043;
        public static final int darkkhaki=0x7f050044;
        public static final int rosybrown=0x7f050045;
        public static final int mediumorchid=0x7f050046;
        public static final int darkgoldenrod=0x7f050047;
        public static final int firebrick=0x7f050048;
        public static final int powderblue=0x7f050049;
        public static final int lightsteelblue=0x7f05004a;
        public static final int paleturquoise=0x7f05004b;
        public static final int greenyellow=0x7f05004c;
        public static final int lightblue=0x7f05004d;
        public static final int darkgray=0x7f05004e;
        public static final int darkgrey=0x7f05004f;
        public static final int brown=0x7f050050;
        public static final int sienna=0x7f050051;
        public static final int darkorchid=0x7f050052;
        public static final int palegreen=0x7f050053;
        public static final int darkviolet=0x7f050054;
        public static final int mediumpurple=0x7f050055;
        public static final int lightgreen=0x7f050056;
        public static final int darkseagreen=0x7f050057;
        public static final int saddlebrown=0x7f050058;
        public static final int darkmagenta=0x7f050059;
        public static final int darkred=0x7f05005a;
        public static final int blueviolet=0x7f05005b;
        public static final int lightskyblue=0x7f05005c;
        public static final int skyblue=0x7f05005d;
        public static final int gray=0x7f05005e;
        public static final int grey=0x7f05005f;
        public static final int olive=0x7f050060;
        public static final int purple=0x7f050061;
        public static final int maroon=0x7f050062;
        public static final int aquamarine=0x7f050063;
        public static final int chartreuse=0x7f050064;
        public static final int lawngreen=0x7f050065;
        public static final int mediumslateblue=0x7f050066;
        public static final int lightslategray=0x7f050067;
        public static final int lightslategrey=0x7f050068;
        public static final int slategray=0x7f050069;
        public static final int slategrey=0x7f05006a;
        public static final int olivedrab=0x7f05006b;
        public static final int slateblue=0x7f05006c;
        public static final int dimgray=0x7f05006d;
        public static final int dimgrey=0x7f05006e;
        public static final int mediumaquamarine=0x7f05006f;
        public static final int cornflowerblue=0x7f050070;
        public static final int cadetblue=0x7f050071;
        public static final int darkolivegreen=0x7f050072;
        public static final int indigo=0x7f050073;
        public static final int mediumturquoise=0x7f050074;
        public static final int darkslateblue=0x7f050075;
        public static final int steelblue=0x7f050076;
        public static final int royalblue=0x7f050077;
        public static final int turquoise=0x7f050078;
        public static final int mediumseagreen=0x7f050079;
        public static final int limegreen=0x7f05007a;
        public static final int darkslategray=0x7f05007b;
        public static final int darkslategrey=0x7f05007c;
        public static final int seagreen=0x7f05007d;
        public static final int forestgreen=0x7f05007e;
        public static final int lightseagreen=0x7f05007f;
        public static final int dodgerblue=0x7f050080;
        public static final int midnightblue=0x7f050081;
        public static final int aqua=0x7f050082;
        public static final int cyan=0x7f050083;
        public static final int springgreen=0x7f050084;
        public static final int lime=0x7f050085;
        public static final int mediumspringgreen=0x7f050086;
        public static final int darkturquoise=0x7f050087;
        public static final int deepskyblue=0x7f050088;
        public static final int darkcyan=0x7f050089;
        public static final int teal=0x7f05008a;
        public static final int green=0x7f05008b;
        public static final int darkgreen=0x7f05008c;
        public static final int blue=0x7f05008d;
        public static final int mediumblue=0x7f05008e;
        public static final int darkblue=0x7f05008f;
        public static final int navy=0x7f050090;
        /**
         * The last entry, which makes the count 0x91 + 1 = 146 values; the next free value in this
         * block is 0x7f050092.
         */
        public static final int black=0x7f050091;
    }
    /**
     * Three constants cover 0x7f020000 to 0x7f020002. The field holding 0x7f020000 is listed last,
     * so in this group the listing order does not match numeric order.
     */
    public static final class drawable
    {
    	public static final int ic_action_search = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
        public static final int a = 0x7f020000;
    }
    /**
     * Identifiers here are listed out of numeric order, though together they fill 0x0000 to 0x0063
     * without gaps. Only uniqueness of each value within this class matters.
     */
    public static final class id
    {
    	/**
    	 * relativeLayoutPrint and buttonPrintBarcode hold 0x7f090001 and 0x7f090000. The highest
    	 * value in the group is menu_exit at 0x7f090063, so a new id would take 0x7f090064 to stay
    	 * distinct from every other entry.
    	 */
    	public static final int relativeLayoutPrint = 0x7f090001;
        public static final int buttonPrintBarcode = 0x7f090000;
        public static final int lineraLayoutPrint = 0x7f09001e;
        public static final int btPrintEnglish = 0x7f09001f;
        public static final int btPrintChinese = 0x7f090020;
        public static final int btPrintEwen = 0x7f090021;
        public static final int btFontSize = 0x7f090023;
        public static final int btTextAlign = 0x7f090024;
        public static final int btScaleTimesWidth = 0x7f090025;
        public static final int btScaleTimesHeight = 0x7f090026;
        public static final int scrollView01 = 0x7f090022;
        public static final int relativeLayout01 = 0x7f09001d;
        public static final int cbBlackWhiteReverse = 0x7f090027;
        public static final int cbBold = 0x7f090028;
        public static final int cbUpsideDown = 0x7f090029;
        public static final int cbTurnRight90 = 0x7f09002a;
        public static final int cbUnderLine1 = 0x7f09002b;
        public static final int cbUnderLine2 = 0x7f09002c;
        public static final int sbLineHeight = 0x7f09002e;
        public static final int tvLineHeight = 0x7f09002d;
        public static final int sbRightSpace = 0x7f090030;
        public static final int tvRightSpace = 0x7f09002f;
        public static final int radioGroupPaperSize = 0x7f090032;
        public static final int textViewPaperSize = 0x7f090031;
        /**
         * The three radio buttons hold consecutive values, 0x7f090033 to 0x7f090035, only because
         * of their literals. Comparing against each named constant keeps working if they are
         * renumbered, while computing one from another by an offset would not.
         */
        public static final int radioButton2Inch = 0x7f090033;
        public static final int radioButton3Inch = 0x7f090034;
        public static final int radioButton4Inch = 0x7f090035;
        public static final int buttonPrintPicture = 0x7f090036;
        public static final int imageViewPicture = 0x7f090037;
        public static final int linearLayout1 = 0x7f09003a;
        public static final int buttonQrcodetype = 0x7f09003b;
        public static final int buttonQrcodeWidth = 0x7f09003c;
        public static final int buttonErrorCorrectionLevel = 0x7f09003d;
        public static final int checkBoxUseEpsonQRCmd = 0x7f09003e;
        public static final int editTextQrcode = 0x7f090039;
        public static final int buttonPrintQRCode = 0x7f090038;
        public static final int buttonSearch = 0x7f090040;
        public static final int progressBarSearchStatus = 0x7f09003f;
        public static final int linearlayoutdevices = 0x7f090041;
        /**
         * buttonCheckKey (0x7f09000a) and buttonSetKey (0x7f090042) sit far apart in value, even
         * though they are listed together, because values here are unique but not grouped by
         * meaning.
         */
        public static final int buttonCheckKey = 0x7f09000a;
        public static final int buttonSetKey = 0x7f090042;
        public static final int editTextInputKey = 0x7f090009;
        public static final int buttonStartOrgx = 0x7f090004;
        public static final int buttonBarcodetype = 0x7f090003;
        public static final int buttonBarcodeWidth = 0x7f090005;
        public static final int buttonBarcodeHeight = 0x7f090006;
        public static final int buttonBarcodeFontType = 0x7f090007;
        public static final int buttonBarcodeFontPosition = 0x7f090008;
        public static final int editTextBarcode = 0x7f090002;
        public static final int scrollView1 = 0x7f09000b;
        public static final int editTextSend = 0x7f09000c;
        public static final int textView1 = 0x7f09000d;
        public static final int linearLayoutButton = 0x7f09000f;
        public static final int buttonSend = 0x7f090010;
        public static final int buttonClearSend = 0x7f090011;
        public static final int buttonClearRecv = 0x7f090012;
        public static final int textViewRecv = 0x7f09000e;
        public static final int buttonConnectMacAddress = 0x7f090014;
        public static final int listViewSettingConnect = 0x7f090015;
        public static final int editTextInputMacAddress = 0x7f090013;
        public static final int textView2 = 0x7f090017;
        public static final int editTextInputIp = 0x7f090016;
        public static final int editTextInputPort = 0x7f090018;
        public static final int buttonConnectIP = 0x7f090019;
        public static final int linearLayoutUSBDevices = 0x7f09001a;
        public static final int buttonPrintCurve = 0x7f09001b;
        public static final int buttonPrintForm = 0x7f09001c;
        public static final int progressBarStatus = 0x7f09005c;
        public static final int cursor = 0x7f09005e;
        /**
         * Shares its simple name with string.menu_exit (0x7f060001) but holds 0x7f090063, so the
         * id constant and the string constant cannot stand in for each other.
         */
        public static final int menu_exit = 0x7f090063;
        /**
         * text1 through text4 run from 0x7f09005f to 0x7f090062, between cursor (0x7f09005e) and
         * menu_exit (0x7f090063).
         */
        public static final int text1 = 0x7f09005f;
        public static final int text2 = 0x7f090060;
        public static final int text3 = 0x7f090061;
        public static final int text4 = 0x7f090062;
        public static final int vPager = 0x7f09005d;
        public static final int btPicture = 0x7f090044;
        public static final int btBWPicture = 0x7f090045;
        public static final int btCurve = 0x7f090046;
        public static final int btForm = 0x7f090049;
        public static final int btFormatText = 0x7f090048;
        public static final int btBarcode = 0x7f09004b;
        public static final int btQrcode = 0x7f09004c;
        public static final int btWebPrint = 0x7f09004d;
        public static final int btSendCmd = 0x7f09004e;
        public static final int btConnectPrinterMac = 0x7f09004f;
        public static final int btConnectPrinterPaired = 0x7f090050;
        public static final int btConnectPrinterSearched = 0x7f090051;
        public static final int btConnectIP = 0x7f090052;
        public static final int btConnectUSB = 0x7f090053;
        public static final int btUpdateProgram = 0x7f090055;
        public static final int btSetPrinterPara = 0x7f090054;
        /**
         * btCheckKey (0x7f090058) is listed before btSetKey (0x7f090057), which reverses their
         * numeric order, as with btUpdateProgram and btSetPrinterPara just above.
         */
        public static final int btCheckKey = 0x7f090058;
        public static final int btSetKey = 0x7f090057;
        public static final int btListItemPrinterIcon = 0x7f090059;
        public static final int tvListItemPrinterMac = 0x7f09005a;
        public static final int tvListItemPrinterName = 0x7f09005b;
        public static final int relativeLayout1 = 0x7f090043;
        public static final int relativeLayout2 = 0x7f090047;
        public static final int relativeLayout3 = 0x7f09004a;
        public static final int relativeLayout4 = 0x7f090056;
    }
    /**
     * Twenty-two constants fill 0x7f030000 through 0x7f030015, without gaps and in listing order,
     * so the next free value is 0x7f030016.
     */
    public static final class layout
    {
    	public static final int activity = 0x7f030000;
        public static final int activity_barcode = 0x7f030001;
        public static final int activity_checkkey = 0x7f030002;
        public static final int activity_cmd = 0x7f030003;
        public static final int activity_connectbtmac = 0x7f030004;
        public static final int activity_connectbtpaired = 0x7f030005;
        public static final int activity_connectip = 0x7f030006;
        public static final int activity_connectusb = 0x7f030007;
        public static final int activity_curve = 0x7f030008;
        public static final int activity_form = 0x7f030009;
        public static final int activity_formattext = 0x7f03000a;
        public static final int activity_picture = 0x7f03000b;
        public static final int activity_qrcode = 0x7f03000c;
        public static final int activity_searchbt = 0x7f03000d;
        public static final int activity_setkey = 0x7f03000e;
        /**
         * lay1 through lay4 hold the consecutive values 0x7f03000f to 0x7f030012.
         */
        public static final int lay1 = 0x7f03000f;
        public static final int lay2 = 0x7f030010;
        public static final int lay3 = 0x7f030011;
        public static final int lay4 = 0x7f030012;
        public static final int list_item_printernameandmac = 0x7f030013;
        /**
         * Shares its simple name with menu.main (0x7f080000). If code statically imports the
         * members of both groups, an unqualified main is ambiguous and fails to compile, so it has
         * to be written as layout.main or menu.main.
         */
        public static final int main = 0x7f030014;
        public static final int start_private = 0x7f030015;
    }
    /**
     * A single constant, 0x7f080000, which is the only value in the 0x7f08 block.
     */
    public static final class menu
    {
    	public static final int main = 0x7f080000;
    }
    /**
     * Forty-one constants fill 0x7f060000 to 0x7f060028 without gaps, but not in listing order.
     * For example, height (0x7f060008) is listed before width (0x7f060007), and
     * barcodefontposition (0x7f060024) sits before startorgx (0x7f060020). The highest value, and
     * so the basis for the next free one (0x7f060029), is errorcorrectionlevel.
     */
    public static final class string
    {	
        public static final int app_name = 0x7f060000;
        public static final int menu_exit = 0x7f060001;
        public static final int fontsize = 0x7f060002;
        public static final int fontsize_12x24 = 0x7f060003;
        public static final int fontsize_9x17 = 0x7f060004;
        public static final int height = 0x7f060008;
        public static final int width = 0x7f060007;
        public static final int darkness = 0x7f060005;
        public static final int scaletimes = 0x7f060006;
        /**
         * light, underline and blackwhitereverse are listed in descending value order, from
         * 0x7f06000b down to 0x7f060009. The surrounding entries run upward.
         */
        public static final int light = 0x7f06000b;
        public static final int underline = 0x7f06000a;
        public static final int blackwhitereverse = 0x7f060009;
        public static final int darkness_standard = 0x7f06000c;
        public static final int darkness_dark = 0x7f06000d;
        /**
         * scaletimes_0 (0x7f06000e), scaletimes_width_0 (0x7f060016) and scaletimes_height_0
         * (0x7f060017) are three distinct values, so none of them matches another in an equality
         * test.
         */
        public static final int scaletimes_0 = 0x7f06000e;
        public static final int bold = 0x7f06000f;
        public static final int underline1 = 0x7f060010;
        public static final int underline2 = 0x7f060011;
        public static final int textalign = 0x7f060012;
        public static final int textalign_left = 0x7f060013;
        public static final int textalign_center = 0x7f060014;
        public static final int textalign_right = 0x7f060015;
        public static final int scaletimes_width_0 = 0x7f060016;
        public static final int scaletimes_height_0 = 0x7f060017;
        public static final int upsidedownprint = 0x7f060018;
        public static final int turnright90 = 0x7f060019;
        public static final int lineheight = 0x7f06001a;
        public static final int rightspace = 0x7f06001b;
        public static final int barcode = 0x7f06001c;
        public static final int qrcode = 0x7f06001d;
        public static final int text = 0x7f06001e;
        public static final int barcodetype = 0x7f06001f;
        public static final int barcodefontposition = 0x7f060024;
        public static final int startorgx = 0x7f060020;
        public static final int barcodewidth = 0x7f060021;
        public static final int barcodeheight = 0x7f060022;
        public static final int barcodefonttype = 0x7f060023;
        /**
         * qrcodestartorgx (0x7f060025) and startorgx (0x7f060020) are separate entries, so the two
         * cannot be swapped for each other.
         */
        public static final int qrcodestartorgx = 0x7f060025;
        public static final int qrcodetype = 0x7f060026;
        public static final int qrcodewidth = 0x7f060027;
        public static final int errorcorrectionlevel = 0x7f060028;
    }
    /**
     * One constant, 0x7f070000, alone in the 0x7f07 block.
     */
    public static final class style
    {
        public static final int AppTheme = 0x7f070000;
    }
    
}
