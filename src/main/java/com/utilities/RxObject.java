package com.utilities;

/**
 * Named value sent on an Rx subject, e.g. LivePreviewFragment.qrObservable sends
 * ("zonaDescarrega", QR text) and ZBSearch checks the name before using the value.
 */
public class RxObject {

    private final String name;
    private final String value;

    public RxObject(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
