/*
 * Integer IDs for an answer field, six passcode entry fields and a radio button; they are static
 * but not final, so any code can reassign them.
 */
package uk.co.ixbeza.app.utils.constants;

public class TestingConsts {
    public static int ANSWER_EDIT_TEXT_ID = 1089;
    public static int PASSCODE_ENTRY1_ID = 991;
    public static int PASSCODE_ENTRY2_ID = 992;
    public static int PASSCODE_ENTRY3_ID = 993;
    public static int PASSCODE_ENTRY4_ID = 994;
    public static int PASSCODE_ENTRY5_ID = 995;
    public static int PASSCODE_ENTRY6_ID = 996;
    public static int RADIO_BUTTON_ID = 99;
}
