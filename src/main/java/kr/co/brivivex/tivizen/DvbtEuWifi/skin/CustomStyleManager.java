/*
 * Holds fixed text styles for the channel list, file list, EPG, info plate and player captions,
 * and each style is applied to a TextView by one static call. Every public Apply method chains the
 * private helpers in the same order: typeface, then size in dp, then color. Each color helper also
 * sets the shadow layer, so a new style replaces any shadow left by an earlier one. Only the
 * Gray01Glow helper leaves a visible shadow. The class keeps no state.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.util.TypedValue;
import android.widget.TextView;

public final class CustomStyleManager {

    /**
     * Resets the typeface to the platform default. The bold helper replaces it, so the Apply
     * methods that call both end up bold.
     */
    private static void StyleBaseFont(TextView viewToManage){
        viewToManage.setTypeface(android.graphics.Typeface.DEFAULT);
    }
    private static void StyleBaseFontBold(TextView viewToManage){
        viewToManage.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
    }
    /**
     * Sizes are in density-independent pixels, so a value like 20 keeps the same physical size
     * across screen densities, and the user font scale is not applied.
     */
    private static void setFontSizeInDP(TextView viewToManage, int size){
        viewToManage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Colors are opaque ARGB values. A zero shadow radius draws nothing but still replaces any
     * earlier shadow.
     */
    private static void setFontColor_Orange01(TextView viewToManage){
        viewToManage.setTextColor(0xFFFF7300);
        viewToManage.setShadowLayer(0, 0, 0, 0xFF000000);
    }
    private static void setFontColor_Gray01(TextView viewToManage){
        viewToManage.setTextColor(0xFFDCDCDC);
        viewToManage.setShadowLayer(0, 0, 0, 0xFF000000);
    }
    /**
     * Uses the same color as Gray01, with a 3.5 px black shadow centered under the glyphs that
     * gives the text a dark halo.
     */
    private static void setFontColor_Gray01Glow(TextView viewToManage){
        viewToManage.setTextColor(0xFFDCDCDC);
        viewToManage.setShadowLayer(3.5f, 0, 0, 0xFF000000);
    }
    /**
     * Gray02 to Gray05 darken step by step, from 0x8C8C8C down to 0x5A5A5A. Gray05 is the dimmest
     * text in these styles.
     */
    private static void setFontColor_Gray02(TextView viewToManage){
        viewToManage.setTextColor(0xFF8C8C8C);
        viewToManage.setShadowLayer(0, 0, 0, 0xFF000000);
    }
    private static void setFontColor_Gray03(TextView viewToManage){
        viewToManage.setTextColor(0xFF787878);
        viewToManage.setShadowLayer(0, 0, 0, 0xFF000000);
    }
    private static void setFontColor_Gray04(TextView viewToManage){
        viewToManage.setTextColor(0xFF646464);
        viewToManage.setShadowLayer(0, 0, 0, 0xFF000000);
    }
    private static void setFontColor_Gray05(TextView viewToManage){
        viewToManage.setTextColor(0xFF5A5A5A);
        viewToManage.setShadowLayer(0, 0, 0, 0xFF000000);
    }


    /**
     * In the channel list the name is orange at 20 dp, and the present program and its time are
     * Gray01 at 16 and 14 dp. The following entries use the dimmer Gray05.
     */
    public static void ApplyChannelListChName(TextView viewToManage){
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Orange01(viewToManage);
    }

    public static void ApplyChannelListPresentTime(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 14);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyChannelListPresent(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray01(viewToManage);
    }

    public static void ApplyChannelListFollowTime(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 14);
        setFontColor_Gray05(viewToManage);
    }
    /**
     * Each Playing variant differs from its plain form only by the lighter Gray03.
     */
    public static void ApplyChannelListFollowTimePlaying(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 14);
        setFontColor_Gray03(viewToManage);
    }
    public static void ApplyChannelListFollow(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray05(viewToManage);
    }
    public static void ApplyChannelListFollowPlaying(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray03(viewToManage);
    }

    /**
     * In the file list each Selected variant applies exactly the same style as its plain form, so
     * selection changes nothing visible through these calls.
     */
    public static void ApplyFileListProgramName(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Orange01(viewToManage);
    }
    public static void ApplyFileListProgramNameSelected(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Orange01(viewToManage);
    }
    public static void ApplyFileListChName(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyFileListChNameSelected(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyFileListTime(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyFileListTimeSelected(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray01(viewToManage);
    }
    /**
     * Only the EPG channel name and the info plate time are bold. Both call StyleBaseFont first,
     * and StyleBaseFontBold then overrides it.
     */
    public static void ApplyEpgChannelName(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        StyleBaseFontBold(viewToManage);
        setFontSizeInDP(viewToManage, 26);
        setFontColor_Orange01(viewToManage);
    }
    /**
     * The EPG date and its splitter share 20 dp, and the splitter is the darker Gray04.
     */
    public static void ApplyEpgDate(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyEpgDateSplitter(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Gray04(viewToManage);
    }
    /**
     * The present and following EPG rows get identical styles: an orange 16 dp start time, a
     * Gray01 20 dp program and a Gray03 16 dp synopsis.
     */
    public static void ApplyEpgStartTimePresent(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Orange01(viewToManage);
    }
    public static void ApplyEpgProgramPresent(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyEpgSynopsisPresent(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray03(viewToManage);
    }
    public static void ApplyEpgStartTimeFollow(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Orange01(viewToManage);
    }
    public static void ApplyEpgProgramFollow(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyEpgSynopsisFollow(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray03(viewToManage);
    }
    /**
     * In the info plate the time is bold Gray05, the channel name is orange at 20 dp, and the
     * program and synopsis are Gray01 and Gray03 at 16 dp.
     */
    public static void ApplyIPlateTime(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        StyleBaseFontBold(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray05(viewToManage);
    }
    public static void ApplyIPlateChName(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Orange01(viewToManage);
    }
    public static void ApplyIPlateProgram(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray01(viewToManage);
    }
    public static void ApplyIPlateSynopsis(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 16);
        setFontColor_Gray03(viewToManage);
    }
    /**
     * The only style that uses the glow color, so this caption keeps a dark shadow behind it.
     */
    public static void ApplyPlayerRecordingTimeCaption(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Gray01Glow(viewToManage);
    }
    /**
     * At 26 dp this ties the EPG channel name as the largest text here, drawn in Gray02.
     */
    public static void ApplyPlayerNotificationChannelName(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 26);
        setFontColor_Gray02(viewToManage);
    }
    public static void ApplyPlayerNotificationEtc(TextView viewToManage) {
        StyleBaseFont(viewToManage);
        setFontSizeInDP(viewToManage, 20);
        setFontColor_Gray01(viewToManage);
    }
}
