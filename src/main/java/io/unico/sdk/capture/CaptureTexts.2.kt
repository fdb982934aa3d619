/*
 * Holds 54 optional text values and gives them value semantics: equals and hashCode walk every
 * property in declaration order, and toString prints each value after a label that is rebuilt at
 * runtime. Label rebuilding goes from toString into decode, which reads a slice of the companion's
 * encodedChars table and passes each char through two static methods found by reflection via
 * ClassResolver. A third reflective call, which receives a shared LoopCounter, is what moves
 * decode's loops forward; the results are then narrowed to chars. decodeName builds the member
 * names for two of those lookups from NAME_TABLE and a seed. Found Method objects go into
 * ClassResolver.methodCache, so each lookup path runs only when its key has no entry, while labels
 * are decoded again on every toString call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * Every property is a read-only nullable String defaulting to null, so callers can pass any subset
 * by name. Because this is a plain class rather than a data class, equality, hashing and the
 * printed form come only from the three overrides below. A new property has to be added to all
 * three, at the same position, to keep them consistent with each other.
 */
class CaptureTexts(
    val text1: String? = null,
    val text2: String? = null,
    val text3: String? = null,
    val text4: String? = null,
    val text5: String? = null,
    val text6: String? = null,
    val text7: String? = null,
    val text8: String? = null,
    val text9: String? = null,
    val text10: String? = null,
    val text11: String? = null,
    val text12: String? = null,
    val text13: String? = null,
    val text14: String? = null,
    val text15: String? = null,
    val text16: String? = null,
    val text17: String? = null,
    val text18: String? = null,
    val text19: String? = null,
    val text20: String? = null,
    val text21: String? = null,
    val text22: String? = null,
    val text23: String? = null,
    val text24: String? = null,
    val text25: String? = null,
    val text26: String? = null,
    val text27: String? = null,
    val text28: String? = null,
    val text29: String? = null,
    val text30: String? = null,
    val text31: String? = null,
    val text32: String? = null,
    val text33: String? = null,
    val text34: String? = null,
    val text35: String? = null,
    val text36: String? = null,
    val text37: String? = null,
    val text38: String? = null,
    val text39: String? = null,
    val text40: String? = null,
    val text41: String? = null,
    val text42: String? = null,
    val text43: String? = null,
    val text44: String? = null,
    val text45: String? = null,
    val text46: String? = null,
    val text47: String? = null,
    val text48: String? = null,
    val text49: String? = null,
    val text50: String? = null,
    val text51: String? = null,
    val text52: String? = null,
    val text53: String? = null,
    val text54: String? = null,
) {

    // Two instances are equal when all 54 properties are pairwise equal. Two nulls count as equal,
    // and a null never equals a non-null string. The checks stop at the first difference. The
    // class is not open, so the `is` check admits only CaptureTexts itself, which keeps the
    // relation symmetric.
    override fun equals(other: Any?): Boolean {
        // Identity short-circuit: the same reference is equal without reading any property.
        if (this === other) return true
        // A null argument or an object of another type returns false here, before any property is
        // read.
        if (other !is CaptureTexts) return false

        // On String? operands, `!=` is Kotlin's null-safe equality. It calls equals when the left
        // side is non-null and otherwise checks the right side for null, so string content is
        // compared, not references.
        if (text1 != other.text1) return false
        if (text2 != other.text2) return false
        if (text3 != other.text3) return false
        if (text4 != other.text4) return false
        if (text5 != other.text5) return false
        if (text6 != other.text6) return false
        if (text7 != other.text7) return false
        if (text8 != other.text8) return false
        if (text9 != other.text9) return false
        if (text10 != other.text10) return false
        if (text11 != other.text11) return false
        if (text12 != other.text12) return false
        if (text13 != other.text13) return false
        if (text14 != other.text14) return false
        if (text15 != other.text15) return false
        if (text16 != other.text16) return false
        if (text17 != other.text17) return false
        if (text18 != other.text18) return false
        if (text19 != other.text19) return false
        if (text20 != other.text20) return false
        if (text21 != other.text21) return false
        if (text22 != other.text22) return false
        if (text23 != other.text23) return false
        if (text24 != other.text24) return false
        if (text25 != other.text25) return false
        if (text26 != other.text26) return false
        if (text27 != other.text27) return false
        if (text28 != other.text28) return false
        if (text29 != other.text29) return false
        if (text30 != other.text30) return false
        if (text31 != other.text31) return false
        if (text32 != other.text32) return false
        if (text33 != other.text33) return false
        if (text34 != other.text34) return false
        if (text35 != other.text35) return false
        if (text36 != other.text36) return false
        if (text37 != other.text37) return false
        if (text38 != other.text38) return false
        if (text39 != other.text39) return false
        if (text40 != other.text40) return false
        if (text41 != other.text41) return false
        if (text42 != other.text42) return false
        if (text43 != other.text43) return false
        if (text44 != other.text44) return false
        if (text45 != other.text45) return false
        if (text46 != other.text46) return false
        if (text47 != other.text47) return false
        if (text48 != other.text48) return false
        if (text49 != other.text49) return false
        if (text50 != other.text50) return false
        if (text51 != other.text51) return false
        if (text52 != other.text52) return false
        if (text53 != other.text53) return false
        if (text54 != other.text54) return false

        // Reached only after all 54 comparisons have matched.
        return true
    }

    // Combines the 54 hashes in the same order that equals reads them, so equal instances yield
    // equal codes. A null property contributes 0, and each step multiplies by 31 and adds the next
    // hash, wrapping silently on Int overflow. Example: if text1 hashes to 1, text2 to 2 and
    // everything else is null, the result is 1 after text1 and 33 after text2. Each later null
    // step only multiplies by 31, with wraparound.
    override fun hashCode(): Int {
        // The seed is text1's hash alone, so an instance whose properties are all null hashes to
        // 0.
        var result = text1?.hashCode() ?: 0
        result = 31 * result + (text2?.hashCode() ?: 0)
        result = 31 * result + (text3?.hashCode() ?: 0)
        result = 31 * result + (text4?.hashCode() ?: 0)
        result = 31 * result + (text5?.hashCode() ?: 0)
        result = 31 * result + (text6?.hashCode() ?: 0)
        result = 31 * result + (text7?.hashCode() ?: 0)
        result = 31 * result + (text8?.hashCode() ?: 0)
        result = 31 * result + (text9?.hashCode() ?: 0)
        result = 31 * result + (text10?.hashCode() ?: 0)
        result = 31 * result + (text11?.hashCode() ?: 0)
        result = 31 * result + (text12?.hashCode() ?: 0)
        result = 31 * result + (text13?.hashCode() ?: 0)
        result = 31 * result + (text14?.hashCode() ?: 0)
        result = 31 * result + (text15?.hashCode() ?: 0)
        result = 31 * result + (text16?.hashCode() ?: 0)
        result = 31 * result + (text17?.hashCode() ?: 0)
        result = 31 * result + (text18?.hashCode() ?: 0)
        result = 31 * result + (text19?.hashCode() ?: 0)
        result = 31 * result + (text20?.hashCode() ?: 0)
        result = 31 * result + (text21?.hashCode() ?: 0)
        result = 31 * result + (text22?.hashCode() ?: 0)
        result = 31 * result + (text23?.hashCode() ?: 0)
        result = 31 * result + (text24?.hashCode() ?: 0)
        result = 31 * result + (text25?.hashCode() ?: 0)
        result = 31 * result + (text26?.hashCode() ?: 0)
        result = 31 * result + (text27?.hashCode() ?: 0)
        result = 31 * result + (text28?.hashCode() ?: 0)
        result = 31 * result + (text29?.hashCode() ?: 0)
        result = 31 * result + (text30?.hashCode() ?: 0)
        result = 31 * result + (text31?.hashCode() ?: 0)
        result = 31 * result + (text32?.hashCode() ?: 0)
        result = 31 * result + (text33?.hashCode() ?: 0)
        result = 31 * result + (text34?.hashCode() ?: 0)
        result = 31 * result + (text35?.hashCode() ?: 0)
        result = 31 * result + (text36?.hashCode() ?: 0)
        result = 31 * result + (text37?.hashCode() ?: 0)
        result = 31 * result + (text38?.hashCode() ?: 0)
        result = 31 * result + (text39?.hashCode() ?: 0)
        result = 31 * result + (text40?.hashCode() ?: 0)
        result = 31 * result + (text41?.hashCode() ?: 0)
        result = 31 * result + (text42?.hashCode() ?: 0)
        result = 31 * result + (text43?.hashCode() ?: 0)
        result = 31 * result + (text44?.hashCode() ?: 0)
        result = 31 * result + (text45?.hashCode() ?: 0)
        result = 31 * result + (text46?.hashCode() ?: 0)
        result = 31 * result + (text47?.hashCode() ?: 0)
        result = 31 * result + (text48?.hashCode() ?: 0)
        result = 31 * result + (text49?.hashCode() ?: 0)
        result = 31 * result + (text50?.hashCode() ?: 0)
        result = 31 * result + (text51?.hashCode() ?: 0)
        result = 31 * result + (text52?.hashCode() ?: 0)
        result = 31 * result + (text53?.hashCode() ?: 0)
        result = 31 * result + (text54?.hashCode() ?: 0)
        return result
    }

    // Emits one label followed by the matching value for each of the 54 properties, in declaration
    // order, then closes with a parenthesis. Labels are decoded anew on every call, and only the
    // reflective Method lookups inside decode are cached. Each toString therefore runs 54 full
    // decode passes.
    override fun toString(): String {
        // buildString supplies a StringBuilder receiver. Appending a null String? writes the four
        // characters null, so unset properties still appear in the output.
        return buildString {
            // Each decode call receives a key character, a start offset into encodedChars and a
            // character count, all computed from platform calls combined with constants. Changing
            // any operand shifts which table slice is read or how it is unmixed. intern() returns
            // the pooled instance of the decoded label.
            append(
                decode(
                    (signOf(SystemClock.uptimeMillis()) + 21004).toChar(),
                    Color.blue(0),
                    ExpandableListView.getPackedPositionChild(0L) + 43
                ).intern()
            ).append(text1)
            // Every label follows the same pattern. The offset and length must keep offset+length
            // within the 1411-char table, or the array read inside decode throws
            // ArrayIndexOutOfBoundsException.
            append(
                decode(
                    (43689 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                    41 - TextUtils.indexOf("", '0', 0),
                    27 - Color.blue(0)
                ).intern()
            ).append(text2)
            append(
                decode(
                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                    69 - View.resolveSize(0, 0),
                    signOf(AudioTrack.getMaxVolume()) + 10
                ).intern()
            ).append(text3)
            append(
                decode(
                    KeyEvent.getDeadChar(0, 0).toChar(),
                    80 - (ViewConfiguration.getScrollBarSize() shr 8),
                    16 - (KeyEvent.getMaxKeyCode() shr 16)
                ).intern()
            ).append(text4)
            append(
                decode(
                    (61380 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                    96 - TextUtils.getOffsetBefore("", 0),
                    17 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                ).intern()
            ).append(text5)
            // The Double overload of signOf is chosen here because convertQuartSecToDecDegrees
            // returns a Double. TypedValue and PointF results go to the Float overload, and clock,
            // packed-position and timeout values go to the Long one.
            append(
                decode(
                    (26128 - TextUtils.lastIndexOf("", '0')).toChar(),
                    signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 113,
                    16 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))
                ).intern()
            ).append(text6)
            append(
                decode(
                    TextUtils.indexOf("", "").toChar(),
                    130 - Color.alpha(0),
                    signOf(ExpandableListView.getPackedPositionForChild(0, 0)) + 19
                ).intern()
            ).append(text7)
            append(
                decode(
                    (Drawable.resolveOpacity(0, 0) + 53976).toChar(),
                    Color.green(0) + 148,
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 20
                ).intern()
            ).append(text8)
            append(
                decode(
                    signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)).toChar(),
                    167 - ExpandableListView.getPackedPositionChild(0L),
                    View.resolveSize(0, 0) + 20
                ).intern()
            ).append(text9)
            append(
                decode(
                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                    AndroidCharacter.getMirror('0').code + 140,
                    16 - (ViewConfiguration.getScrollBarSize() shr 8)
                ).intern()
            ).append(text10)
            append(
                decode(
                    (-1 - TextUtils.indexOf("", '0')).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 204,
                    Gravity.getAbsoluteGravity(0, 0) + 16
                ).intern()
            ).append(text11)
            append(
                decode(
                    View.resolveSize(0, 0).toChar(),
                    TextUtils.lastIndexOf("", '0') + 221,
                    25 - Color.alpha(0)
                ).intern()
            ).append(text12)
            append(
                decode(
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 27836).toChar(),
                    245 - Color.alpha(0),
                    Color.rgb(0, 0, 0) + 16777248
                ).intern()
            ).append(text13)
            append(
                decode(
                    ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14817).toChar(),
                    277 - (android.os.Process.myPid() shr 22),
                    30 - Color.argb(0, 0, 0, 0)
                ).intern()
            ).append(text14)
            append(
                decode(
                    (55091 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                    355 - AndroidCharacter.getMirror('0').code,
                    32 - signOf(android.os.Process.getElapsedCpuTime())
                ).intern()
            ).append(text15)
            append(
                decode(
                    (50014 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                    signOf(TypedValue.complexToFloat(0)) + 338,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 33
                ).intern()
            ).append(text16)
            append(
                decode(
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    signOf(ViewConfiguration.getZoomControlsTimeout()) + 370,
                    21 - Color.green(0)
                ).intern()
            ).append(text17)
            append(
                decode(
                    Color.green(0).toChar(),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 392,
                    23 - (ViewConfiguration.getPressedStateDuration() shr 16)
                ).intern()
            ).append(text18)
            append(
                decode(
                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                    415 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    ExpandableListView.getPackedPositionChild(0L) + 39
                ).intern()
            ).append(text19)
            append(
                decode(
                    (62715 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                    453 - View.getDefaultSize(0, 0),
                    Gravity.getAbsoluteGravity(0, 0) + 25
                ).intern()
            ).append(text20)
            append(
                decode(
                    View.MeasureSpec.getSize(0).toChar(),
                    478 - View.resolveSize(0, 0),
                    View.MeasureSpec.getMode(0) + 21
                ).intern()
            ).append(text21)
            append(
                decode(
                    TextUtils.getTrimmedLength("").toChar(),
                    signOf(SystemClock.elapsedRealtimeNanos()) + 498,
                    TextUtils.indexOf("", '0') + 25
                ).intern()
            ).append(text22)
            append(
                decode(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                    522 - ImageFormat.getBitsPerPixel(0),
                    TextUtils.lastIndexOf("", '0', 0, 0) + 27
                ).intern()
            ).append(text23)
            append(
                decode(
                    (-1 - TextUtils.indexOf("", '0')).toChar(),
                    549 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    Color.rgb(0, 0, 0) + 16777246
                ).intern()
            ).append(text24)
            append(
                decode(
                    (AndroidCharacter.getMirror('0').code + 7258).toChar(),
                    (ViewConfiguration.getTapTimeout() shr 16) + 579,
                    ExpandableListView.getPackedPositionGroup(0L) + 26
                ).intern()
            ).append(text25)
            append(
                decode(
                    (signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 55133).toChar(),
                    View.combineMeasuredStates(0, 0) + 605,
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28
                ).intern()
            ).append(text26)
            append(
                decode(
                    (android.os.Process.myPid() shr 22).toChar(),
                    633 - Color.alpha(0),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 33
                ).intern()
            ).append(text27)
            append(
                decode(
                    (34434 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 666,
                    TextUtils.indexOf("", '0', 0) + 34
                ).intern()
            ).append(text28)
            append(
                decode(
                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                    700 - signOf(ViewConfiguration.getScrollFriction()),
                    27 - (ViewConfiguration.getTouchSlop() shr 8)
                ).intern()
            ).append(text29)
            append(
                decode(
                    Drawable.resolveOpacity(0, 0).toChar(),
                    -16776490 - Color.rgb(0, 0, 0),
                    signOf(TypedValue.complexToFloat(0)) + 27
                ).intern()
            ).append(text30)
            append(
                decode(
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 64660).toChar(),
                    Color.argb(0, 0, 0, 0) + 753,
                    ExpandableListView.getPackedPositionType(0L) + 28
                ).intern()
            ).append(text31)
            append(
                decode(
                    (55773 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                    android.os.Process.getGidForName("") + 782,
                    signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 28
                ).intern()
            ).append(text32)
            append(
                decode(
                    (21668 - TextUtils.indexOf("", "", 0)).toChar(),
                    809 - Color.argb(0, 0, 0, 0),
                    25 - ExpandableListView.getPackedPositionChild(0L)
                ).intern()
            ).append(text33)
            append(
                decode(
                    Color.argb(0, 0, 0, 0).toChar(),
                    834 - MotionEvent.axisFromString(""),
                    38 - TextUtils.indexOf("", '0', 0, 0)
                ).intern()
            ).append(text34)
            append(
                decode(
                    ((ViewConfiguration.getWindowTouchSlop() shr 8) + 45761).toChar(),
                    874 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    24 - (android.os.Process.myPid() shr 22)
                ).intern()
            ).append(text35)
            append(
                decode(
                    (-16754361 - Color.rgb(0, 0, 0)).toChar(),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 898,
                    24 - KeyEvent.keyCodeFromString("")
                ).intern()
            ).append(text36)
            append(
                decode(
                    (33048 - Drawable.resolveOpacity(0, 0)).toChar(),
                    921 - TextUtils.indexOf("", '0', 0),
                    24 - View.MeasureSpec.getSize(0)
                ).intern()
            ).append(text37)
            append(
                decode(
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    946 - KeyEvent.normalizeMetaState(0),
                    30 - View.combineMeasuredStates(0, 0)
                ).intern()
            ).append(text38)
            append(
                decode(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                    976 - (ViewConfiguration.getTapTimeout() shr 16),
                    30 - KeyEvent.keyCodeFromString("")
                ).intern()
            ).append(text39)
            append(
                decode(
                    (Color.green(0) + 6066).toChar(),
                    signOf(android.os.Process.getElapsedCpuTime()) + 1005,
                    KeyEvent.keyCodeFromString("") + 32
                ).intern()
            ).append(text40)
            append(
                decode(
                    View.getDefaultSize(0, 0).toChar(),
                    1038 - TextUtils.getOffsetBefore("", 0),
                    36 - Drawable.resolveOpacity(0, 0)
                ).intern()
            ).append(text41)
            append(
                decode(
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1074,
                    ExpandableListView.getPackedPositionType(0L) + 30
                ).intern()
            ).append(text42)
            append(
                decode(
                    (signOf(ViewConfiguration.getGlobalActionKeyTimeout()) - 1).toChar(),
                    View.resolveSizeAndState(0, 0, 0) + 1104,
                    23 - TextUtils.getOffsetBefore("", 0)
                ).intern()
            ).append(text43)
            append(
                decode(
                    (1755 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                    1127 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    28 - View.combineMeasuredStates(0, 0)
                ).intern()
            ).append(text44)
            append(
                decode(
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    1155 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 25
                ).intern()
            ).append(text45)
            append(
                decode(
                    (23875 - signOf(AudioTrack.getMinVolume())).toChar(),
                    ExpandableListView.getPackedPositionChild(0L) + 1181,
                    31 - (android.os.Process.myPid() shr 22)
                ).intern()
            ).append(text46)
            append(
                decode(
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 39799).toChar(),
                    signOf(ViewConfiguration.getGlobalActionKeyTimeout()) + 1210,
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 14
                ).intern()
            ).append(text47)
            append(
                decode(
                    (62308 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 1225,
                    android.os.Process.getGidForName("") + 25
                ).intern()
            ).append(text48)
            append(
                decode(
                    (signOf(android.os.Process.getElapsedCpuTime()) - 1).toChar(),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 1249,
                    37 - signOf(android.os.Process.getElapsedCpuTime())
                ).intern()
            ).append(text49)
            append(
                decode(
                    (TextUtils.getTrimmedLength("") + 25698).toChar(),
                    (android.os.Process.myTid() shr 22) + 1285,
                    signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 27
                ).intern()
            ).append(text50)
            append(
                decode(
                    (signOf(TypedValue.complexToFloat(0)) + 64503).toChar(),
                    signOf(AudioTrack.getMaxVolume()) + 1311,
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27
                ).intern()
            ).append(text51)
            append(
                decode(
                    (15003 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                    1339 - signOf(AudioTrack.getMinVolume()),
                    MotionEvent.axisFromString("") + 28
                ).intern()
            ).append(text52)
            append(
                decode(
                    (signOf(PointF.length(0.0f, 0.0f)) + 9166).toChar(),
                    1365 - TextUtils.indexOf("", '0', 0, 0),
                    22 - TextUtils.getTrimmedLength("")
                ).intern()
            ).append(text53)
            append(
                decode(
                    signOf(TypedValue.complexToFloat(0)).toChar(),
                    Color.red(0) + 1388,
                    23 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                ).intern()
            ).append(text54)
            // This parenthesis is the only literal character written. Everything before it comes
            // from decoded labels and property values.
            append(')')
        }
    }

    // Shared by all instances: the character table, the values fed to the reflective helpers, and
    // the sign and name helpers.
    companion object {
        /**
         * Holds the bytes that decodeName subtracts, one for each output character after the
         * first, starting at an index derived from tableIndex.
         */
        private val NAME_TABLE: ByteArray? = byteArrayOf()
        /**
         * Only the low three bits are used (`and 7`), so the seed that reaches decodeName lies in
         * 0..7.
         */
        private const val NAME_SEED = 209
        /**
         * Passed unchanged as the third argument to the reflective mixing method, for every
         * character that decode processes.
         */
        private const val CIPHER_KEY = -3195123695033530036L
        /**
         * Filled once in init and only read afterwards. Each decode call reads positions offset
         * through offset+length-1.
         */
        private val encodedChars: CharArray

        /**
         * Runs on first use of the companion, so the table is ready before toString can reach
         * decode.
         */
        init {
            // 1411 is the table size that every offset and length pair passed to decode must fit
            // within.
            val chars = CharArray(1411)
            // ISO-8859-1 turns each string char up to U+00FF into one byte. asCharBuffer then
            // reads byte pairs as big-endian chars, ByteBuffer's default order. Filling 1411 chars
            // therefore needs 2822 bytes, and get throws BufferUnderflowException if fewer remain.
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(chars, 0, 1411)
            encodedChars = chars
        }

        /**
         * Three-way sign of a Long: -5 gives -1, 0 gives 0, and 7 gives 1.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        /**
         * NaN fails both comparisons and falls through to -1. Because -0.0f equals 0.0f under IEEE
         * comparison, negative zero gives 0.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Double counterpart of the Float version, with the same results for NaN (-1) and negative
         * zero (0).
         */
        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Reflective calls report the underlying cause instead of the invocation wrapper.
        private inline fun <T> rethrowingCause(block: () -> T): T {
            // Because the function is inline, block is expanded in place, so this try wraps each
            // reflective lookup and invoke at its call site.
            try {
                return block()
            } catch (e: Throwable) {
                // Any caught throwable that carries a cause is replaced by that cause, not only
                // invocation wrappers. A throwable without a cause is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes a label from the packed character table through the reflectively resolved helpers.
        private fun decode(key: Char, offset: Int, length: Int): String {
            // The counter is the index holder for both loops below, which read counter.index but
            // never increment it themselves.
            val counter = LoopCounter()
            // Holds one Long per output character until the second loop narrows it. A length of 0
            // gives an empty array, skips both loops and returns an empty string.
            val values = LongArray(length)
            counter.index = 0
            // The loop advances only when the third reflective call, which receives counter,
            // changes counter.index.
            while (counter.index < length) {
                // position is captured before any call, so each result lands in the slot whose
                // table char was read.
                val position = counter.index
                val encoded = encodedChars[offset + counter.index]
                // First step: a static method taking one Int and returning a long turns the table
                // char's code into a Long. It is looked up under its own cache key.
                val scrambled = rethrowingCause {
                    var method = ClassResolver.methodCache.get(1526814333)
                    // On a cache miss the class is resolved and the method is found with
                    // getMethod, which finds public methods only. The platform calls feeding
                    // resolveClass run only on this path.
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ClassResolver.resolveClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 52,
                            867 - signOf(complexToFraction),
                            (TextUtils.indexOf("", "") + 30725).toChar()
                        ) as Class<*>
                        // Masking keeps the seed in 0..7, and start is one less than the seed.
                        // start is passed as both lengthStep and tableIndex.
                        val seed = (NAME_SEED and 7).toByte()
                        val start = (seed - 1).toByte()
                        method = type.getMethod(
                            decodeName(seed, start.toShort(), start.toShort()),
                            Int::class.javaPrimitiveType
                        )
                        // Once stored, later characters and later decode calls skip resolveClass
                        // and getMethod for this step.
                        ClassResolver.methodCache.put(1526814333, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                }
                // The character's position within the label, widened to Long to match the second
                // method's parameter.
                val index = counter.index.toLong()
                // Second step: a static method taking three longs and an int combines the first
                // result with the position, CIPHER_KEY and the key char's code. Its result becomes
                // the character's stored value.
                val mixed = rethrowingCause {
                    var method = ClassResolver.methodCache.get(790308448)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ClassResolver.resolveClass(
                            signOf(elapsedRealtimeNanos) + 46,
                            signOf(maxVolume) + 644,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        // Both seed and start are zero here, so decodeName receives 0 for all
                        // three arguments.
                        val seed: Byte = 0
                        val start: Byte = seed
                        method = type.getMethod(
                            decodeName(seed, start.toShort(), start.toShort()),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ClassResolver.methodCache.put(790308448, method)
                    }
                    (method as Method).invoke(null, scrambled, index, CIPHER_KEY, key.code) as Long
                }
                // Written to the slot captured at the top of the iteration, before the step call
                // can move the counter.
                values[position] = mixed
                // Third step: a static method with two Object parameters receives the counter
                // twice. This is the only call in the loop that can change the index.
                rethrowingCause {
                    var method = ClassResolver.methodCache.get(-1779552714)
                    if (method == null) {
                        method = (ClassResolver.resolveClass(
                            55 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            Color.red(0) + 52,
                            (16897 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        // Shares its cache key with the lookup in the second loop. Once the first
                        // loop has stored the entry, the second loop's lookup is a hit and its own
                        // resolution code does not run.
                        ClassResolver.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                }
            }
            // Second pass: toInt keeps each Long's low 32 bits and toChar keeps the low 16. For
            // example, 65601L (0x10041) becomes 'A' (0x41).
            val chars = CharArray(length)
            counter.index = 0
            // Advances the same way as the first loop, through the step method receiving counter.
            while (counter.index < length) {
                chars[counter.index] = values[counter.index].toInt().toChar()
                rethrowingCause {
                    var method = ClassResolver.methodCache.get(-1779552714)
                    if (method == null) {
                        // Evaluated only on a cache miss, where these reads choose the
                        // resolveClass arguments.
                        val classId = 55 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = (ClassResolver.resolveClass(
                            classId,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 51,
                            (signOf(elapsedRealtime) + 16896).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                }
            }
            // Builds the label from the narrowed chars.
            return String(chars)
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(seed: Byte, lengthStep: Short, tableIndex: Short): String {
            // Reading starts at tableIndex*4+4, so tableIndex 0 begins at entry 4 and tableIndex 2
            // at entry 12.
            var index = tableIndex * 4 + 4
            val table = NAME_TABLE
            // The first output byte is seed*4+97, so seed 0 gives 97 and seed 3 gives 109.
            var value = seed * 4 + 97
            // Length is 1 - lengthStep*4: lengthStep 0 gives 1 byte, -1 gives 5 and -2 gives 9. A
            // positive lengthStep makes the length negative, and ByteArray then throws
            // NegativeArraySizeException.
            val length = 1 - lengthStep * 4
            val bytes = ByteArray(length)
            var position = 0
            // With no table, the start value becomes length minus the seeded value, and the read
            // index moves one entry ahead.
            if (table == null) {
                value = -value + length
                index++
            }
            // Each pass writes the low 8 bits of the current value. With length 1 the loop returns
            // after the first write without reading the table.
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 maps each byte 0..255 to the char with the same code, so the
                    // result has exactly length chars.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // The next value is the current one minus a sign-extended table byte. For example,
                // value 100 with byte 3 gives 97, and with byte -2 gives 102.
                value = -table!![index] + value
                index++
                position = next
            }
        }
    }
}
