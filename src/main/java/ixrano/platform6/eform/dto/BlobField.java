/*
 * Holds the raw bytes of one BLOB column value in a serializable wrapper.
 */
package ixrano.platform6.eform.dto;

import java.io.Serializable;

/**
 * BLOB列的值
 */
public class BlobField implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] blobValue;

    public byte[] getBlobValue() {
        return blobValue;
    }

    public void setBlobValue(byte[] blobValue) {
        // The array reference is stored as given, so later changes to the caller's array show up
        // here.
        this.blobValue = blobValue;
    }
}
