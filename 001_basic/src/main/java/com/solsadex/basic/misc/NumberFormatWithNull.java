/*
 * Wraps another NumberFormat so that a null number formats as "???" instead of reaching the
 * wrapped format. Every other format, parse and setting call is passed directly to the wrapped
 * instance. All formatting state therefore lives in nf. clone builds a new wrapper around a clone
 * of nf, so setters on the copy do not reach the original's delegate.
 */
package com.solsadex.basic.misc;

import java.math.RoundingMode;
import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;

public class NumberFormatWithNull extends java.text.NumberFormat {
    /**
     * Held by reference, not copied, so changes made to it elsewhere appear here and setters
     * called here also change it for whoever passed it in.
     */
    private final java.text.NumberFormat nf;

    public NumberFormatWithNull(final java.text.NumberFormat nf) {
        this.nf = nf;
    }

    /**
     * Only this overload sees null, since the double and long overloads take primitives;
     * Format.format(null) routes here and returns "???".
     */
    @Override
    public StringBuffer format(final Object number, final StringBuffer toAppendTo, final FieldPosition pos) {
        if (number == null) {
            toAppendTo.append("???");
            return toAppendTo;
        }

        // Non-null values, including BigDecimal or BigInteger, are left entirely to nf to render
        // or reject.
        return nf.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
        return nf.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
        return nf.format(number, toAppendTo, pos);
    }

    /**
     * Parsing is not the reverse of the null placeholder: "???" is passed to nf like any other
     * text and never becomes null here.
     */
    @Override
    public Number parse(final String source, final ParsePosition parsePosition) {

        return nf.parse(source, parsePosition);
    }

    @Override
    public Number parse(final String source) throws ParseException {

        return nf.parse(source);
    }

    @Override
    public boolean isParseIntegerOnly() {

        return nf.isParseIntegerOnly();
    }

    @Override
    public void setParseIntegerOnly(final boolean value) {
        nf.setParseIntegerOnly(value);
    }

    /**
     * Wraps a clone of nf rather than sharing it, so the copy's settings can change independently.
     */
    @Override
    public Object clone() {

        return new NumberFormatWithNull((java.text.NumberFormat) nf.clone());
    }

    @Override
    public boolean isGroupingUsed() {

        return nf.isGroupingUsed();
    }

    @Override
    public void setGroupingUsed(final boolean newValue) {
        nf.setGroupingUsed(newValue);
    }

    @Override
    public int getMaximumIntegerDigits() {

        return nf.getMaximumIntegerDigits();
    }

    @Override
    public void setMaximumIntegerDigits(final int newValue) {
        nf.setMaximumIntegerDigits(newValue);
    }

    @Override
    public int getMinimumIntegerDigits() {

        return nf.getMinimumIntegerDigits();
    }

    @Override
    public void setMinimumIntegerDigits(final int newValue) {
        nf.setMinimumIntegerDigits(newValue);
    }

    @Override
    public int getMaximumFractionDigits() {

        return nf.getMaximumFractionDigits();
    }

    @Override
    public void setMaximumFractionDigits(final int newValue) {
        nf.setMaximumFractionDigits(newValue);
    }

    @Override
    public int getMinimumFractionDigits() {
        return nf.getMinimumFractionDigits();
    }

    @Override
    public void setMinimumFractionDigits(final int newValue) {
        nf.setMinimumFractionDigits(newValue);
    }

    @Override
    public java.util.Currency getCurrency() {

        return nf.getCurrency();
    }

    @Override
    public void setCurrency(final java.util.Currency currency) {
        nf.setCurrency(currency);
    }

    @Override
    public java.math.RoundingMode getRoundingMode() {

        return nf.getRoundingMode();
    }

    @Override
    public void setRoundingMode(final RoundingMode roundingMode) {
        nf.setRoundingMode(roundingMode);
    }

    /**
     * Goes straight to nf, so a null argument bypasses the "???" placeholder.
     */
    @Override
    public AttributedCharacterIterator formatToCharacterIterator(final Object obj) {

        return nf.formatToCharacterIterator(obj);
    }

    /**
     * Also delegates directly, with no special handling of the "???" text.
     */
    @Override
    public Object parseObject(final String source) throws ParseException {

        return nf.parseObject(source);
    }
}
