package com.talmetia.sga_qr.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmetia.sga_qr.utils.StringUtils;

/**
 * Product
 *
 * Un producto leído de su código QR y la cantidad que se compra.
 * */
public class Product implements Parcelable {

    private String _code;
    private int _numElements;

    public Product(String code) {
        _code = code;
        _numElements = 1;
    }

    public String getCode() {
        return _code;
    }

    public int getNumElements() {
        return _numElements;
    }

    public void setNumElements(int numElements) {
        _numElements = numElements;
    }

    /**
     * El código de un producto tiene de 87 a 90 caracteres, los mismos límites que el campo QR.
     * */
    public boolean isValidQR() {
        return _code.length() >= 87 && _code.length() <= 90;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Product && _code.equals(((Product) o)._code);
    }

    @Override
    public int hashCode() {
        return _code.hashCode();
    }

    /**
     * La parte del producto en el QR de la compra: el código y la cantidad con tres dígitos.
     * */
    @Override
    public String toString() {
        return _code + StringUtils.padLeft(String.valueOf(_numElements), 3, '0');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_code);
        dest.writeInt(_numElements);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            Product product = new Product(in.readString());
            product._numElements = in.readInt();
            return product;
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
