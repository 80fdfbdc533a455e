/*
 * Holds one typed value together with an id called url, a display precision, a state code and a
 * message. The getValueAs accessors return null unless hasValue finds a non-null value in
 * STATE_OK. All of them except getValueAsString then check the type constant and throw
 * CymlibExceptionValueType on a mismatch. setValue and the typed setters reset the state to OK,
 * and equals and hashCode count precision only for Double values.
 */
package com.mivanix.datlib;

import java.util.Locale;

public class DataElement {
    public static final int ABSOLUTE    = 0;
    public static final int ACTIVITY    = 1;
    public static final int ALTERNATIVE = 2;
    public static final int BINARY      = 3;
    public static final int ENUMERATION = 4;
    public static final int LISTENTITY  = 5;
    public static final int OBJECTENTITY= 6;
    public static final int RELATIVE    = 7;
    public static final int TEXT        = 8;
    public static final int TIME        = 9;

    public static final int STATE_OK     = 0;
    public static final int STATE_ERROR  = 2;
    public static final int STATE_NODATA = 4;

    private String msg;
    private int precision = 0;
    private int state;
    private int eType;
    private int url;
    private Object value;

    public DataElement(int url, int precision, Object value, int type, int state, String msg) {
        this.url = url;
        this.eType = type;
        this.msg = msg;
        this.precision = precision;
        // setValue forces the state to STATE_OK, so the state argument must be assigned after it
        // to take effect.
        setValue(value);
        this.state = state;
    }

    /**
     * Copies every field directly, so a non-OK state survives, and both elements share the same
     * value reference.
     */
    public DataElement(DataElement de)
    {
        url = de.url;
        state = de.state;
        msg = de.msg;
        value = de.value;
        eType = de.eType;
        precision = de.precision;
    }

    private void checkForValue() throws CymlibExceptionValueType {
        if (!hasValue())
            throw new CymlibExceptionValueType("Can't access value, since value is null or its state is 'nodata' or 'error'", value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        DataElement dmobj = (DataElement) obj;

        // Apart from the identity check above, an element with url -1, a non-OK state or a null
        // value is never equal to any element; otherwise both need the same url and state.
        if (   url == -1
            || url != dmobj.url
            || state != 0
            || state != dmobj.state
            || value == null
            || dmobj.value == null
           )
            return false;

        if (eType != dmobj.eType)
            return false;

        // Precision counts only for OK Double values: two Integer elements with precisions 2 and 5
        // still match, while two Doubles with those precisions don't.
        if (getPrecisionChk() != dmobj.getPrecisionChk())
            return false;

        return value.equals(dmobj.value);
    }

    @Override
    public final int hashCode() {
        // Mixes the same url, type, checked precision and value that equals compares; state is
        // left out, which fits equals because equal elements must both be OK.
        int result = url;
        result = 31 * result + eType;
        result = 31 * result + getPrecisionChk();
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    public final String getMsg() {
        return msg;
    }

    public final int getPrecision() {
        return precision;
    }

    /* Getter check that return 0 hence always rounded to the closest integer, in the case either state or datatype is not matching.
     */
    public final int getPrecisionChk() {
        return (   state == STATE_OK
                && value instanceof Double
                )
             ? precision
             : 0;
    }

    public final int getState() {
        return state;
    }

    public final int getType() {
        return eType;
    }

    public final int getUrl() {
        return url;
    }

    public final Object getValue() {
        return value;
    }

    public final Boolean getValueAsBoolean() throws CymlibExceptionValueType
    {
        if (!hasValue())
            return null;

        if (getType() != DataElement.ACTIVITY)
            throw new CymlibExceptionValueType("Value isn't Activity", value);

        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        else if (value instanceof Number) {
            // Any non-zero number counts as true, so 0.0 gives false and 2 gives true.
            return (((Number)value).doubleValue() != 0);
        }

        throw new CymlibExceptionValueType("Value isn't Boolean or Numeric", value);
    }

    public final Double getValueAsDouble() throws CymlibExceptionValueType
    {
        if (!hasValue())
            return null;

        if (   getType() != DataElement.RELATIVE
            && getType() != DataElement.ABSOLUTE
            )
        {
            throw new CymlibExceptionValueType("Value isn't Absolute or Relative", value);
        }

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        throw new CymlibExceptionValueType("Value isn't Numeric", value);
    }

    public final Integer getValueAsInteger() throws CymlibExceptionValueType
    {
        if (!hasValue())
            return null;

        if (   getType() != DataElement.ABSOLUTE
            && getType() != DataElement.RELATIVE
            )
        {
            throw new CymlibExceptionValueType("Value isn't Absolute or Relative", value);
        }

        // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2; results outside the int
        // range wrap when cast.
        return (int) Math.round(getValueAsDouble());
    }

    public final Long getValueAsLong() throws CymlibExceptionValueType
    {
        if (!hasValue())
            return null;

        if (   getType() != DataElement.ABSOLUTE
            && getType() != DataElement.RELATIVE
           )
        {
            throw new CymlibExceptionValueType("Value isn't Absolute or Relative", value);
        }

        return Math.round(getValueAsDouble());
    }

    public final String getValueAsString() throws CymlibExceptionValueType
    {
        if (!hasValue())
            return null;

        // Accepts every type and uses the value's own toString.
        return value.toString();
    }

    public final boolean hasValue() {
        return (   value != null
                && getState() == STATE_OK
               );
    }

    public final void setValue(Object val) {
        value = val;
        // Storing any value, even null, clears an earlier error or nodata state; a stored null
        // still makes hasValue false.
        state = STATE_OK;
    }

    public final void setValueByBoolean(Boolean val) {
        setValue(val);
        eType = ACTIVITY;
    }

    public final void setValueByDouble(Double val) {
        setValue(val);
        // The Double, Integer and Long setters all mark the element ABSOLUTE, so each can be read
        // back through getValueAsDouble, getValueAsInteger or getValueAsLong.
        eType = ABSOLUTE;
    }

    public final void setValueByInteger(Integer val) {
        setValue(val);
        eType = ABSOLUTE;
    }

    public final void setValueByLong(Long val) {
        setValue(val);
        eType = ABSOLUTE;
    }

    public final void setValueByString(String val) {
        setValue(val);
        eType = TEXT;
    }

    @Override
    public final String toString() {
        // Decimal places come from precision only in an OK state and when it is non-negative,
        // capped at 99 below; precision 3 formats 1.23456 as 1.235, a negative precision prints 1.
        int precisionChk = (   state == STATE_OK
                            && precision >= 0
                           )
                         ? precision
                         : 0;

        precisionChk = (precisionChk > 99) ? 99 : precisionChk;

        // Locale.ENGLISH keeps a dot as the decimal separator; non-Double values, null included,
        // go through String.valueOf.
        String valStr = (value instanceof Double)
                      ? String.format(Locale.ENGLISH, "%." + String.valueOf(precisionChk) + "f", (Double)value)
                      : String.valueOf(value);

        // The precision printed is the raw field, not the clamped one used for formatting.
        return String.format("[DataElement: url=%s, type=%s, value=%s, precision=%s, state=%s, msg='%s']",
                             url,
                             eType,
                             valStr,
                             precision,
                             state,
                             msg
                            );
    }
}
