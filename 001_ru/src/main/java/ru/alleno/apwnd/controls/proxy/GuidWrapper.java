/*
 * Holds a 128-bit identifier split into one int, two shorts and eight bytes. It provides value
 * equality, a matching hash and a hex text form. The constructors check and copy the eight
 * trailing bytes, so the object keeps its own array. The getters read the fields back one at a
 * time.
 */
package ru.alleno.apwnd.controls.proxy;

import java.security.InvalidParameterException;
import java.util.Arrays;

import ru.alleno.apwnd.controls.IWrapped;

public class GuidWrapper implements IWrapped {
    private long _wrapperPtr = 0;
    private int _data1 = 0;
    private short _data2 = 0;
    private short _data3 = 0;
    private byte[] _data4 = new byte[8];

    public GuidWrapper(
            int data1,
            short data2,
            short data3,
            byte[] data4
    ) {
        // A null array fails here with NullPointerException. Any length other than 8 throws
        // InvalidParameterException before any field is set.
        if (data4.length != 8)
            throw new InvalidParameterException("data4 must contain 8 bytes");

        _data1 = data1;
        _data2 = (short)data2;
        _data3 = (short)data3;
        // Bytes are copied one by one, so later changes to the caller's array do not reach this
        // object.
        for (int i = 0; i < 8; i++)
            _data4[i] = data4[i];
    }

    public GuidWrapper(
            int data1,
            short data2,
            short data3,
            byte data4_0,
            byte data4_1,
            byte data4_2,
            byte data4_3,
            byte data4_4,
            byte data4_5,
            byte data4_6,
            byte data4_7
    ) {
        this(data1, data2, data3, new byte[] { data4_0, data4_1, data4_2, data4_3, data4_4, data4_5, data4_6, data4_7 } );
    }

    //#region IWrapped

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    @Override
    public String toString() {
        // Formatter prints negative values as unsigned in their own width. A short of -1 shows as
        // 0xffff and a byte of -1 as 0xff.
        return String.format("{ 0x%x, 0x%x, 0x%x, {0x%x, 0x%x, 0x%x, 0x%x, 0x%x, 0x%x, 0x%x, 0x%x} }",
                _data1, _data2, _data3,
                _data4[0], _data4[1], _data4[2], _data4[3],
                _data4[4], _data4[5], _data4[6], _data4[7]);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GuidWrapper) {
            GuidWrapper another = (GuidWrapper)obj;
            return _data1 == another._data1
                    && _data2 == another._data2
                    && _data3 == another._data3
                    && Arrays.equals(_data4, another._data4);
        }
        // obj is not a GuidWrapper here, so the identity check in Object.equals returns false,
        // including for null.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // XORs the fields into one int. data2 is sign-extended, data3 is shifted right by 4, and
        // byte i is shifted right by i % 4; for example, data4[5] = 0x10 contributes 0x08. Objects
        // that are equal give equal hashes.
        int h = (int)_data1;
        h ^= _data2;
        h ^= _data3 >> 4;
        for (int i = 0; i < 8; i++)
            h ^= _data4[i] >> ((i % 4));
        return h;
    }

    //#endregion

    //#region Fields

    public int getData1() {
        return _data1;
    }

    public short getData2() {
        return _data2;
    }

    public short getData3() {
        return _data3;
    }

    public byte getData4(int index) {
        // index must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
        return _data4[index];
    }

    //#endregion
}
